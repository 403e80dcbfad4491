/*
 * Declares an activity that adds nothing to what it inherits from Activity.
 */
package com.teltalio.customer.account.paymenthistory;

import android.app.Activity;

public class PaymentHistoryActivityNEW extends Activity {
}
