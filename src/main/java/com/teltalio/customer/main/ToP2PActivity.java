/*
 * Declares an Activity with no code of its own, so it behaves as a plain Activity.
 */
package com.teltalio.customer.main;

import android.app.Activity;

public class ToP2PActivity extends Activity {
}
