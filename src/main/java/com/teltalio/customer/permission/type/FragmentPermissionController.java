/*
 * An activity that answers the permission-check callbacks: onRequest asks a
 * RequestPermissionResult, built with this activity as both arguments, for the permissions listed
 * in RequestPermissionProcess.permissions.
 */
package com.teltalio.customer.permission.type;

import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.permission.NeedCheckPermistionInterface;
import com.teltalio.customer.permission.RequestPermissionProcess;
import com.teltalio.customer.permission.RequestPermissionResult;

//授权申请
public class FragmentPermissionController extends WeijinBaseActivity implements NeedCheckPermistionInterface {

    public static FragmentPermissionController instance;


    /**
     * Int codes for the first argument of onCheckResult; RegistCheckDCodeActivity sends GO_SETTING
     * when the camera permission is missing.
     */
    public static final int GO_SETTING = 0;
    public static final int GO_NOTIFICATION = 1;


    //获取权限
    private RequestPermissionResult getRequestPermissionResult() {
        return RequestPermissionResult.getInstance(this, this);
    }


    @Override
    public void onCheckResult(int result,String permission) {
    }

    @Override
    public void onRequest() {
        getRequestPermissionResult().requestPermissions(RequestPermissionProcess.permissions);
    }


}
