/*
 * Wraps the system runtime-permission request in a cached instance per context. getInstance reuses
 * the static instance while the same Context object is passed and builds a new one otherwise;
 * requestPermissions forwards to ActivityCompat.
 */
package com.teltalio.customer.permission;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

/**
 * 权限请求
 */

public class RequestPermissionResult {
    private Context context;
    public static RequestPermissionResult instance;

    public static RequestPermissionResult getInstance(Context context, NeedCheckPermistionInterface needCheckPermistionInterface) {
        // Contexts are compared by reference, so passing another Activity rebuilds the instance,
        // and the static field holds the last context passed.
        if (instance == null || instance.context != context) {
            instance = new RequestPermissionResult(context);
        }
        return instance;
    }

    public static RequestPermissionResult getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new RequestPermissionResult(context);
        }
        return instance;
    }

    public RequestPermissionResult(Context context) {
        this.context = context;
    }

    public void requestPermissions(String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            // The context must be an Activity or this cast throws ClassCastException. Results come
            // back under request code 100, and a null or empty array sends no request.
            ActivityCompat.requestPermissions((Activity) context, permissions, 100);
        }
    }
}
