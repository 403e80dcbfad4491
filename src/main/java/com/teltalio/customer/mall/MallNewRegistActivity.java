/*
 * Declares an Activity subclass that adds nothing, so it behaves as a plain Activity.
 */
package com.teltalio.customer.mall;

import android.app.Activity;

public class MallNewRegistActivity extends Activity {
}
