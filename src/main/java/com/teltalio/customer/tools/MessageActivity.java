/*
 * Extends Activity without adding members, so all behaviour comes from Activity.
 */
package com.teltalio.customer.tools;

import android.app.Activity;

public class MessageActivity extends Activity {
}
