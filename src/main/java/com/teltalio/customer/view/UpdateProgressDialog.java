/*
 * Shows APK download progress with a horizontal bar, a percentage and a cancel button, all built
 * in the constructor. The caller feeds progress through updateProgree and is told of a cancel tap
 * through UpdateCancelListener.
 */
package com.teltalio.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 新版本下载进度
 */
public class UpdateProgressDialog extends Dialog {
    private final ProgressBar bar;
    private final TextView percent;

    /**
     * listener must not be null, since the cancel tap calls it directly. The dialog does not
     * dismiss itself and leaves that to the listener.
     */
    public UpdateProgressDialog(Context context, int themeResId, final UpdateCancelListener listener) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 30, 40, 20);
        TextView title = new TextView(context);
        title.setText("正在下载新版本");
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        root.addView(title);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 means progress values are percentages.
        bar.setMax(100);
        root.addView(bar);
        percent = new TextView(context);
        percent.setText("0%");
        percent.setTextColor(Color.DKGRAY);
        root.addView(percent);
        TextView cancel = new TextView(context);
        cancel.setText("取消下载");
        cancel.setTextSize(16);
        cancel.setTextColor(Color.parseColor("#E53935"));
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, 20, 0, 10);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel(UpdateProgressDialog.this);
            }
        });
        root.addView(cancel);
        setContentView(root);
    }

    /**
     * Expects values from 0 to 100; for example, 37 moves the bar to 37 and shows "37%". Call it
     * on the main thread, since it changes views.
     */
    public void updateProgree(int progress) {
        bar.setProgress(progress);
        percent.setText(progress + "%");
    }

    public interface UpdateCancelListener {
        void onCancel(Dialog dialog);
    }
}
