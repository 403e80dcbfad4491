/*
 * Builds the ordered list of entries for the top area of the home page, each a map with one key
 * from HomeTopType and a string value. An Update entry comes first when the update info reports
 * ok. One Permission entry follows for each storage permission still to be requested, with that
 * permission string as its value. A Notyfication entry comes last when notifications are off. An
 * empty list means nothing needs showing.
 */
package com.teltalio.customer.permission.type;

import android.content.Context;

import com.teltalio.customer.permission.RequestPermissionProcess;
import com.teltalio.customer.utils.Update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//获取应该在首页显示条目类型
public class HomeTopShowType {
    public enum HomeTopType {
        Update,//显示升级
        Permission,//显示权限
        Notyfication,//显示通知
        NUll
    }


    public static List<Map<HomeTopType, String>> getTopShowTypes(Context context) {

        //展示具体权限
        List<Map<HomeTopType, String>> arrayList = new ArrayList<Map<HomeTopType, String>>();

        //升级软件
        Update.UpdateVerion updateversion = Update.UpdateVerion.get();
        // A null result from UpdateVerion.get() counts as no update, so the Update entry is
        // skipped.
        if (updateversion != null && updateversion.isOk()) {
            Map<HomeTopType, String> map = new HashMap<HomeTopType, String>();
            map.put(HomeTopType.Update, "");
            arrayList.add(map);
        }


        //获取权限路径名称List
        List<String> result = RequestPermissionProcess.getInstance(context).getNeedRequestPermissiones(RequestPermissionProcess.STORAGE_PERMISSION);

        if (result.size() > 0) {
            for (String permissionPath :
                    result) {
                Map<HomeTopType, String> map = new HashMap<HomeTopType, String>();
                map.put(HomeTopType.Permission, permissionPath);
                arrayList.add(map);
            }
        }


        if (!RequestPermissionProcess.getInstance(context).isNotificationEnabled()) {
            //没有通知

            Map<HomeTopType, String> map = new HashMap<HomeTopType, String>();
            map.put(HomeTopType.Notyfication, "");
            arrayList.add(map);
        }

        return arrayList;
    }

}
