/*
 * Declares an activity that adds nothing to what it inherits from Activity.
 */
package com.teltalio.customer.account.detial;

import android.app.Activity;

public class AccountDetialActivity extends Activity {
}
