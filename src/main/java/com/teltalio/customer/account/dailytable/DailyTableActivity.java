/*
 * Declares an activity with no behaviour of its own beyond Activity.
 */
package com.teltalio.customer.account.dailytable;

import android.app.Activity;

public class DailyTableActivity extends Activity {
}
