/*
 * Shows a title, a message and cancel and confirm buttons, all built in code, and reports which
 * button was pressed to an OnCloseListener. The content and listener are fixed at construction,
 * and the title may be set before or after showing. The views only exist once onCreate runs, on
 * the first show.
 */
package com.teltalio.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：标题、内容、取消与确定
 */
public class CommomDialog extends Dialog implements View.OnClickListener {
    private String content;
    private String title = "提示";
    private OnCloseListener listener;
    private TextView titleTxt;
    private TextView submitTxt;

    public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
    }

    /**
     * Before onCreate, only the field changes and onCreate reads it later; afterwards, the text
     * view is updated too. Returns this so calls can be chained before show().
     */
    public CommomDialog setTitle(String title) {
        this.title = title;
        if (titleTxt != null) {
            titleTxt.setText(title);
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside does not close the dialog. The back key can still cancel it, and that
        // path does not call the listener.
        setCanceledOnTouchOutside(false);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 30, 40, 20);
        titleTxt = text(title, 18, Color.BLACK);
        root.addView(titleTxt);
        TextView contentTxt = text(content, 16, Color.DKGRAY);
        contentTxt.setPadding(0, 30, 0, 30);
        root.addView(contentTxt);
        LinearLayout buttons = new LinearLayout(getContext());
        TextView cancelTxt = text("取消", 16, Color.GRAY);
        submitTxt = text("确定", 16, Color.parseColor("#E53935"));
        // A width of 0 with weight 1 splits the row equally between the two buttons.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancelTxt, half);
        buttons.addView(submitTxt, half);
        root.addView(buttons);
        cancelTxt.setOnClickListener(this);
        submitTxt.setOnClickListener(this);
        setContentView(root);
    }

    private TextView text(String s, int size, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextSize(size);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 16, 0, 16);
        return tv;
    }

    @Override
    public void onClick(View v) {
        // confirm is true only for the submit view. With a listener, dismissing the dialog is the
        // listener's job; without one, either button just dismisses it.
        if (listener != null) {
            listener.onClick(this, v == submitTxt);
        } else {
            dismiss();
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
