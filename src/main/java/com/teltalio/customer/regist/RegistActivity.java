package com.teltalio.customer.regist;

import android.app.Activity;

/**
 * 注册的下一步界面
 */
public class RegistActivity extends Activity {
}
