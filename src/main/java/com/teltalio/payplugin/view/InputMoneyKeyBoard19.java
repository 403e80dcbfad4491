/*
 * Builds a four-row digit pad plus a full-width confirm key in code, all sharing one click
 * handler. Each key press edits the input string under the amount rules, then reports both the raw
 * text and a two-decimal version to the listener. Confirm passes the raw text to ok unchanged. The
 * input lives only in this view and is cleared by reset.
 */
package com.teltalio.payplugin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 金额键盘：数字、小数点、删除、确定。金额无前导零、一个小数点、最多两位小数、不超过 MAX_AMOUNT
 */
public class InputMoneyKeyBoard19 extends KeyBoard19AndShou implements View.OnClickListener {
    public static final double MAX_AMOUNT = 99999.99;
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {".", "0", "删除"}};
    private String input = "";

    public InputMoneyKeyBoard19(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            for (String key : row) {
                // Width 0 with weight 1 splits each row into three equal columns; each key is 140
                // pixels high.
                line.addView(key(key, Color.WHITE, Color.BLACK), new LayoutParams(0, 140, 1));
            }
            addView(line);
        }
        addView(key("确定", Color.parseColor("#E53935"), Color.WHITE), new LayoutParams(LayoutParams.MATCH_PARENT, 140));
    }

    private TextView key(String text, int background, int color) {
        TextView key = new TextView(getContext());
        key.setText(text);
        key.setTextSize(22);
        key.setGravity(Gravity.CENTER);
        key.setBackgroundColor(background);
        key.setTextColor(color);
        key.setOnClickListener(this);
        return key;
    }

    @Override
    public void onClick(View v) {
        String key = ((TextView) v).getText().toString();
        if ("确定".equals(key)) {
            if (listener != null) {
                listener.ok(input);
            }
            return;
        }
        String next;
        if ("删除".equals(key)) {
            next = input.length() > 0 ? input.substring(0, input.length() - 1) : "";
        } else if (".".equals(key)) {
            // A second point is ignored, and a point on empty input becomes "0.".
            next = input.contains(".") ? input : (input.length() == 0 ? "0." : input + ".");
        } else if (input.contains(".") && input.length() - input.indexOf('.') > 2) {
            next = input;
        } else {
            // Replacing a lone "0" stops leading zeros: "0" then "5" gives "5", and "0" then "0"
            // stays "0".
            next = "0".equals(input) ? key : input + key;
            // The key is rejected and the old input kept; for example "99999" then "9" would give
            // 999999, so only showToast fires.
            if (Double.parseDouble(next) > MAX_AMOUNT) {
                if (listener != null) {
                    listener.showToast();
                }
                return;
            }
        }
        input = next;
        if (listener != null) {
            // "12." parses as 12 and is reported as "12.00"; empty input reports an empty result.
            listener.onKeyBoardClick(input, input.length() == 0 ? "" : String.format("%.2f", Double.parseDouble(input)));
        }
    }

    public void reset() {
        input = "";
    }
}
