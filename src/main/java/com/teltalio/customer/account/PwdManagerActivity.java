/*
 * Declares an activity that adds nothing to what it inherits from Activity.
 */
package com.teltalio.customer.account;

import android.app.Activity;

public class PwdManagerActivity extends Activity {
}
