/*
 * Runs work on a new background thread and shows an optional progress dialog around it. excute
 * calls onPrepare on the caller's thread, starts a thread for doInBack, then posts onPosExcute to
 * the main looper. The dialog created in onPrepare is kept in a field and reused by later runs.
 */
package com.teltalio.customer.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.teltalio.util.StringUtil;

/**
 * 后台任务：onPrepare 与 onPosExcute 在主线程，doInBack 在后台线程；同一实例可多次 excute
 */
public abstract class CustomerAsyncTask {
    protected Context context;
    private String message;
    private String tag;
    private ProgressDialog progress;

    public CustomerAsyncTask(Context context) {
        this.context = context;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** 有提示文字（setMessage，否则 setTag）时显示进度框 */
    public void onPrepare() {
        // A non-empty message wins, and tag is used only when message is null or empty. For
        // example, message "" and tag "加载中" shows "加载中".
        String text = StringUtil.isEmpty(message) ? tag : message;
        // A ProgressDialog needs an activity window, so other contexts never get one.
        if (!StringUtil.isEmpty(text) && context instanceof Activity) {
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCancelable(false);
            }
            progress.setMessage(text);
            progress.show();
        }
    }

    public abstract void doInBack();

    public void onPosExcute() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Call this on the main thread, since onPrepare may show a dialog. Each call starts a fresh
     * thread.
     */
    public void excute() {
        onPrepare();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInBack();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPosExcute();
                    }
                });
            }
        }).start();
    }

    public static void commit(CustomerAsyncTask task) {
        task.excute();
    }
}
