/*
 * Builds the bottom-bar button list. Each App pairs a view id with a label and an icon.
 */
package com.teltalio.customer.controller;

import android.content.Context;

import com.teltalio.customer.App;
import com.teltalio.customer.R;

import java.util.ArrayList;
import java.util.List;

public class MainController {

    /** 主界面底部按钮，按标签顺序 */
    public static List<App> getApps(Context context) {
        // A new list is built on every call, so a caller may change it without affecting others.
        List<App> apps = new ArrayList<App>();
        apps.add(new App(R.id.main_customer, "收款", R.drawable.main_tab_customer));
        apps.add(new App(R.id.main_p2p, "理财", R.drawable.main_tab_p2p));
        apps.add(new App(R.id.main_mall, "商城", R.drawable.main_tab_mall));
        apps.add(new App(R.id.main_customer_info, "我的", R.drawable.main_tab_info));
        return apps;
    }
}
