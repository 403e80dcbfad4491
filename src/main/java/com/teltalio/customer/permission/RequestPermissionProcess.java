/*
 * Checks runtime permissions and notification state, and remembers whether the first permission
 * request has happened. getInstance returns one shared instance and refreshes its context on each
 * call. The check methods go through ContextCompat, and the first-request flag lives in the
 * private "permission" preferences.
 */
package com.teltalio.customer.permission;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限检查
 */
public class RequestPermissionProcess {
    public static final String[] STORAGE_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] permissions = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static RequestPermissionProcess instance;
    private Context context;

    public static RequestPermissionProcess getInstance(Context context) {
        if (instance == null) {
            instance = new RequestPermissionProcess();
        }
        // Storing the application context rather than the caller's activity keeps the shared
        // instance from holding on to an Activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public boolean checkPermission(String... permissions) {
        // Returns true when every listed permission is granted. Called with no arguments, the list
        // is empty and the result is true.
        return getNeedRequestPermissiones(permissions).isEmpty();
    }

    /** 尚未授权的权限 */
    public List<String> getNeedRequestPermissiones(String[] permissions) {
        List<String> result = new ArrayList<String>();
        for (String permission : permissions) {
            // Each permission is checked on its own, so the result keeps the input order and
            // includes duplicates if the input has them.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        return result;
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private SharedPreferences sp() {
        return context.getSharedPreferences("permission", Context.MODE_PRIVATE);
    }

    /** 是否首次申请权限 */
    public boolean getFirstRequestPeimission() {
        // Defaults to true until saveFirstRequestPeimission stores a value.
        return sp().getBoolean("first_request", true);
    }

    public void saveFirstRequestPeimission(boolean first) {
        sp().edit().putBoolean("first_request", first).apply();
    }
}
