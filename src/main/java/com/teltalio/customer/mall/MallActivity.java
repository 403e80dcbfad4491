/*
 * Declares an empty Activity subclass that relies wholly on Activity's default behavior.
 */
package com.teltalio.customer.mall;

import android.app.Activity;

public class MallActivity extends Activity {
}
