/*
 * Declares an activity that adds nothing to what it inherits from Activity.
 */
package com.teltalio.customer.account.promotion;

import android.app.Activity;

public class PromotionProfitActivity extends Activity {
}
