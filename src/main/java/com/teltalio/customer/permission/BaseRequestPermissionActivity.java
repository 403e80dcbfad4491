/*
 * Tells the user that a denied permission is needed and offers the app's settings page.
 * onCheckResult opens a CommomDialog with this activity as its listener, so onClick receives the
 * user's choice. goSetting sends the user to the system's app details page.
 */
package com.teltalio.customer.permission;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.teltalio.customer.R;
import com.teltalio.customer.view.CommomDialog;

/**
 * 权限未开启时提示前往本应用的设置界面
 */
public class BaseRequestPermissionActivity extends PermissionController implements CommomDialog.OnCloseListener {

    @Override
    public void onCheckResult(int code, String permission) {
        // Any permission other than CAMERA is described as storage.
        String name = Manifest.permission.CAMERA.equals(permission) ? "相机" : "储存";
        new CommomDialog(this, R.style.dialog, "需要开启" + name + "权限才能使用此功能，是否前往设置开启？", this)
                .setTitle("权限申请").show();
    }

    @Override
    public void onClick(Dialog dialog, boolean confirm) {
        if (!confirm) {
            showMsg("未开启权限，无法使用此功能");
        }
    }

    /**
     * The settings page's result comes back under request code GO_SETTING.
     */
    protected void goSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, GO_SETTING);
    }
}
