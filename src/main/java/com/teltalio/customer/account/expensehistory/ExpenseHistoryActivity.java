/*
 * Declares an activity with no behaviour of its own beyond Activity.
 */
package com.teltalio.customer.account.expensehistory;

import android.app.Activity;

public class ExpenseHistoryActivity extends Activity {
}
