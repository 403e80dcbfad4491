package com.teltalio.customer.mall;

import android.app.Activity;

/**
 * Screen opened by class only; the first commit says nothing of what it shows.
 */
public class MallNewRegistActivity extends Activity {
}
