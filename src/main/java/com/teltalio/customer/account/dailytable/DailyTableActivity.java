package com.teltalio.customer.account.dailytable;

import android.app.Activity;

/**
 * Screen opened by class only; the first commit says nothing of what it shows.
 */
public class DailyTableActivity extends Activity {
}
