/*
 * Abstract LinearLayout base whose subclasses report key results through the one listener set by
 * setListener; while the listener is null, events are dropped.
 */
package com.teltalio.payplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 键盘基类：按键结果交给 KeyBoradListener
 */
public abstract class KeyBoard19AndShou extends LinearLayout {
    /**
     * May be null; subclasses check it before every call.
     */
    protected KeyBoradListener listener;

    public KeyBoard19AndShou(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(KeyBoradListener listener) {
        this.listener = listener;
    }

    public interface KeyBoradListener {
        /** 输入变化：input 为当前输入，result 为两位小数的金额 */
        void onKeyBoardClick(String input, String result);

        void ok(Object value);

        void cancel();

        /** 输入超过最大金额 */
        void showToast();
    }
}
