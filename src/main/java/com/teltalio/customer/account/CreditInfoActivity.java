/*
 * Declares an activity with no behaviour of its own beyond Activity.
 */
package com.teltalio.customer.account;

import android.app.Activity;

public class CreditInfoActivity extends Activity {
}
