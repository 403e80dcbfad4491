/*
 * Activity base that implements the permission callback and asks for the shared permission list
 * only once. A persisted first-request flag gates the system request and is cleared right after
 * the request is issued. The per-permission result callback is left empty.
 */
package com.teltalio.customer.permission;

import com.teltalio.customer.customer.WeijinBaseActivity;

public class PermissionController extends WeijinBaseActivity implements NeedCheckPermistionInterface {
    public static PermissionController instance;//授权控制器
    public static final int GO_SETTING = 0, GO_NOTIFICATION = 1;//前往设置界面请求码

    public PermissionController() {

    }

    private RequestPermissionResult getRequestPermissionResult() {
        return RequestPermissionResult.getInstance(this, this);
    }

    @Override
    public void onCheckResult(int code, String permission) {
    }

    @Override
    public void onRequest() {
        // The flag is saved as false whether or not the user grants anything, so every later call
        // does nothing.
        if (RequestPermissionProcess.getInstance(this).getFirstRequestPeimission()) {
            getRequestPermissionResult().requestPermissions(RequestPermissionProcess.permissions);
            RequestPermissionProcess.getInstance(this).saveFirstRequestPeimission(false);
        }
    }
}
