package com.teltalio.customer.regist;

import android.app.Activity;

/**
 * 注册的下一步界面（首个提交中没有其内容）
 */
public class RegistReadSwiperActivity extends Activity {
}
