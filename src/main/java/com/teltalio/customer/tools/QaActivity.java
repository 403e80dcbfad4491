package com.teltalio.customer.tools;

import android.app.Activity;

/**
 * Screen opened by class only; the first commit says nothing of what it shows.
 */
public class QaActivity extends Activity {
}
