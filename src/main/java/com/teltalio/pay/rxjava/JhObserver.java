/*
 * Base observer that only logs completion and errors, so subclasses need to supply only onNext.
 */
package com.teltalio.pay.rxjava;

import com.teltalio.util.LogUtil;

import rx.Observer;

public abstract class JhObserver<T> implements Observer<T> {

    @Override
    public void onCompleted() {
        LogUtil.log("JhObserver", "completed");
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.log("JhObserver", "error: " + e);
    }
}
