/*
 * Builds a small spinner-and-text dialog in code with the dialog style. Instances come only from
 * createDialog, and setMessage changes the text beside the spinner.
 */
package com.teltalio.customer.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltalio.customer.R;

public class CustomProgressDialog extends Dialog {
    private final TextView message;

    private CustomProgressDialog(Context context) {
        super(context, R.style.dialog);
        // The layout keeps LinearLayout's default horizontal orientation, so the spinner and text
        // sit side by side. The padding values are in pixels.
        LinearLayout root = new LinearLayout(context);
        root.setPadding(40, 30, 40, 30);
        root.addView(new ProgressBar(context));
        message = new TextView(context);
        message.setPadding(30, 0, 0, 0);
        root.addView(message);
        setContentView(root);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    public void setMessage(String msg) {
        message.setText(msg);
    }
}
