/*
 * Application singleton that loads server addresses, ports and screen size from resources at
 * startup. It exposes static helpers backed by one private SharedPreferences file. The logged-in
 * merchant is stored as raw JSON and parsed lazily, with a one-entry cache. Saved timestamps for
 * the system config and the version check support once-per-day checks. Every preference helper
 * goes through instance, so they work only after onCreate has run.
 */
package com.teltalio.customer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.teltalio.customer.login.ResponseLogin;
import com.teltalio.model.SystermConfig;
import com.teltalio.p2p.P2PPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends Application {
    public static String baseUrl;
    public static String mallBaseUrl;
    public static String unionBaseUrl;
    public static String serverIP;
    public static int serverPort;
    public static int pushPort;
    /** 推广版本为1：未登录时先进入登录界面 */
    public static int PromotionType = 0;

    /**
     * Set in onCreate; sp() dereferences it, so preference helpers cannot be used before the
     * application is created.
     */
    private static BaseApplication instance;
    /**
     * Cache pair: loginUser is the parsed form of loginUserJson and is reused while the stored
     * JSON text stays the same.
     */
    private static ResponseLogin loginUser;
    private static String loginUserJson;
    public P2PPlatform mP2P;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        baseUrl = getString(R.string.base_url);
        mallBaseUrl = getString(R.string.mall_base_url);
        unionBaseUrl = getString(R.string.union_base_url);
        serverIP = getString(R.string.server_ip);
        // Both ports are read from integer resources, not strings.
        serverPort = getResources().getInteger(R.integer.server_port);
        pushPort = getResources().getInteger(R.integer.push_port);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen size in pixels is captured once here, so Config holds zeros before this runs and
        // is not updated afterwards.
        Config._ScreenWidth = dm.widthPixels;
        Config._ScreenHeight = dm.heightPixels;
        mP2P = new P2PPlatform();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    private static SharedPreferences sp() {
        return instance.getSharedPreferences("customer", Context.MODE_PRIVATE);
    }

    public static void saveLoginUser(String json) {
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // a following getLoginUser already sees the new JSON.
        sp().edit().putString("login_user", json).apply();
    }

    /** 同一份登录数据只解析一次，对其设置的值在下次保存前保持有效 */
    public static ResponseLogin getLoginUser() {
        String json = sp().getString("login_user", null);
        // No stored user clears the cached object.
        if (json == null) {
            loginUser = null;
        } else if (!json.equals(loginUserJson)) {
            try {
                loginUser = new ResponseLogin(json);
            } catch (JSONException e) {
                loginUser = null;
            }
        }
        loginUserJson = json;
        return loginUser;
    }

    public static boolean isLogin() {
        return getLoginUser() != null;
    }

    public static void delLoginUser() {
        // Only the stored JSON is removed; the cached object is dropped on the next getLoginUser,
        // which then reads null.
        sp().edit().remove("login_user").apply();
    }

    /**
     * Returns an empty string rather than null when logged out, as do isPromotion and
     * getBusinessAreaID.
     */
    public static String getLoginUserCustromID() {
        ResponseLogin user = getLoginUser();
        return user == null ? "" : user.getCustomerID();
    }

    public static String isPromotion() {
        ResponseLogin user = getLoginUser();
        return user == null ? "" : user.getIsPromotion();
    }

    public static String getBusinessAreaID() {
        ResponseLogin user = getLoginUser();
        return user == null ? "" : user.getBusinessAreaID();
    }

    private static boolean isToday(String key) {
        // contains is checked first so that a missing key is not read as time 0. The result is
        // true only when the saved millisecond time falls on the current local day.
        return sp().contains(key) && DateUtils.isToday(sp().getLong(key, 0));
    }

    public static boolean checkSaveSystemConfigIsToday() {
        return isToday("system_config_time");
    }

    public static void onSaveSystemConfig(JSONObject json) {
        // The config text and the save time are written in one edit, so
        // checkSaveSystemConfigIsToday reflects this save.
        sp().edit().putString("system_config", json.toString())
                .putLong("system_config_time", System.currentTimeMillis()).apply();
    }

    public static SystermConfig onGetSystemConfig() {
        String json = sp().getString("system_config", null);
        try {
            // Returns null when nothing is saved or when the saved text does not parse.
            return json == null ? null : new SystermConfig(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean checkNewVersionIsToday() {
        return isToday("version_check_time");
    }

    /** 记录当天已检查过新版本 */
    public static void onSaveVersionCheck() {
        sp().edit().putLong("version_check_time", System.currentTimeMillis()).apply();
    }

    public static boolean NetWorkIsAlive(Context context) {
        // A missing ConnectivityManager and a missing active network both count as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void onSaveAccountShowIndex(boolean show) {
        sp().edit().putBoolean("account_show", show).apply();
    }

    public static boolean getAccountShowIndex() {
        // Defaults to true until a value has been saved.
        return sp().getBoolean("account_show", true);
    }

    public static void setTypeface(Context context, TextView textView) {
        // Always applies the platform default typeface, whatever the view had before.
        textView.setTypeface(Typeface.DEFAULT);
    }
}
