/*
 * Declares an activity with no behaviour of its own beyond Activity.
 */
package com.teltalio.customer.account.settlement;

import android.app.Activity;

public class TodaySettlementActivity extends Activity {
}
