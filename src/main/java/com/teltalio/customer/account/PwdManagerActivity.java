package com.teltalio.customer.account;

import android.app.Activity;

/**
 * Screen opened by class only; the first commit says nothing of what it shows.
 */
public class PwdManagerActivity extends Activity {
}
