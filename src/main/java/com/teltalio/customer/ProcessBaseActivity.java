/*
 * Base for the login and registration screens that handles the permission dialog's answer. The
 * parent handler runs first, then the dialog is always dismissed, and a confirm opens settings
 * through goSetting.
 */
package com.teltalio.customer;

import android.app.Dialog;

import com.teltalio.customer.permission.BaseRequestPermissionActivity;

/**
 * 登录、注册流程界面的基类
 */
public class ProcessBaseActivity extends BaseRequestPermissionActivity {

    @Override
    public void onClick(Dialog dialog, boolean confirm) {
        super.onClick(dialog, confirm);
        dialog.dismiss();
        if (confirm) {
            goSetting();
        }
    }
}
