package com.teltalio.customer.account.promotion;

import android.app.Activity;

/**
 * Screen opened by class only; the first commit says nothing of what it shows.
 */
public class PromotionMemberActivity extends Activity {
}
