package com.teltalio.customer.main;

import android.app.Activity;

/**
 * Screen opened by class only; the first commit says nothing of what it shows.
 */
public class ToP2PActivity extends Activity {
}
