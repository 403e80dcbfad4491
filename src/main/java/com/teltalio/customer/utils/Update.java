/*
 * Checks a server for a newer app version, records the download state of that version in the
 * "update" preferences, and prompts the user to install the downloaded APK. checkVersion fetches a
 * Version, and needUpdate compares it with the installed versionName. UpdateVerion stores the
 * version, URL and state so they survive restarts. cancelLoad stops downloads through
 * FileDownloaderControl and marks an unfinished one as failed. needUpdate relies on appContext,
 * which only getInstance sets, so getInstance must run first.
 */
package com.teltalio.customer.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.view.CommomDialog;
import com.teltalio.lshq.file.download.FileDownloaderControl;
import com.teltalio.pay.rxjava.OkHttp3Utils;
import com.teltalio.util.LogUtil;

import java.io.File;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新：从更新服务器读取版本信息，下载状态保存在本地
 */
public class Update {
    private static Context appContext;
    private static Update instance;
    private Context context;

    public Update(Context context) {
        this.context = context;
    }

    public static Update getInstance(Context context) {
        // appContext is replaced on every call, while instance is built once from the first
        // caller's application context.
        appContext = context.getApplicationContext();
        if (instance == null) {
            instance = new Update(appContext);
        }
        return instance;
    }

    /** 读取服务器上的版本信息，失败时返回 null */
    public static Version checkVersion() {
        BaseApplication app = BaseApplication.getInstance();
        // The URL is baseUrl, a slash, and the update_apk_url_end string resource.
        String url = BaseApplication.baseUrl + "/" + app.getString(R.string.update_apk_url_end);
        // execute() blocks on the network, so this belongs on a background thread, for example
        // CustomerAsyncTask.doInBack. Any failure, including bad JSON or a non-2xx reply, gives
        // null.
        try (Response response = OkHttp3Utils.getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? new Version(new JSONObject(response.body().string())) : null;
        } catch (Exception e) {
            LogUtil.log("Update", "版本信息获取失败:" + e.getMessage());
            return null;
        }
    }

    /** 服务器版本是否比本应用的版本新 */
    public static boolean needUpdate(Version ver) {
        try {
            String current = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
            String[] a = ver.getVersion().split("\\.");
            String[] b = current.split("\\.");
            // Compares the dot-separated parts as numbers, padding the shorter list with zeros.
            // "1.2.10" against "1.2.9" differs at index 2, and 10 > 9 gives true. "1.2" against
            // "1.2.0" never differs and gives false.
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int x = i < a.length ? Integer.parseInt(a[i]) : 0;
                int y = i < b.length ? Integer.parseInt(b[i]) : 0;
                if (x != y) {
                    return x > y;
                }
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            // Reached on a non-numeric part or missing package info; the method then returns
            // false.
            LogUtil.log("Update", "版本号有误:" + e.getMessage());
        }
        return false;
    }

    /** 新版本已下载：提示安装，确定后交给系统安装程序 */
    public void showsDownLoadDialog() {
        new CommomDialog(context, R.style.dialog, "新版本已下载完成，是否安装？", new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
                if (confirm) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Installs the file named by the stored UpdateVerion. FLAG_ACTIVITY_NEW_TASK
                    // lets a non-activity context start the installer.
                    intent.setDataAndType(Uri.fromFile(UpdateVerion.get().getVersionFile()), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }).setTitle("版本更新").show();
    }

    /** 停止正在进行的下载，下次启动时重新下载 */
    public static void cancelLoad() {
        FileDownloaderControl.cancelAll();
        UpdateVerion v = UpdateVerion.get();
        // Only a download in progress (state 1) is marked failed (state 3), so needDownload
        // reports true afterwards. A finished or never-started record is left as it is.
        if (v != null && v.state == 1) {
            v.save(3);
        }
    }

    public static class Version {
        private final String version;
        private final String url;

        public Version(JSONObject json) {
            // optString turns missing keys into empty strings.
            version = json.optString("version");
            url = json.optString("url");
        }

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 新版本记录：state 0 未下载，1 下载中，2 已下载，3 下载失败
     */
    public static class UpdateVerion {
        public Version ver;
        private int state;

        private static SharedPreferences sp() {
            return BaseApplication.getInstance().getSharedPreferences("update", Context.MODE_PRIVATE);
        }

        /** 保存检查到的版本；同一版本保留原下载状态 */
        public UpdateVerion(Version v) {
            // A null version leaves ver null and saves nothing.
            if (v == null) {
                return;
            }
            UpdateVerion old = get();
            ver = v;
            // The same version string keeps its stored state; for example, an already downloaded
            // 1.3.0 stays at 2. A different version starts at 0. The record is then saved, and
            // BaseApplication.onSaveVersionCheck is called.
            state = old != null && old.ver.getVersion().equals(v.getVersion()) ? old.state : 0;
            save(state);
            BaseApplication.onSaveVersionCheck();
        }

        private UpdateVerion(Version v, int state) {
            ver = v;
            this.state = state;
        }

        public static UpdateVerion get() {
            // Returns null when nothing was saved or the stored JSON can't be parsed. The state
            // defaults to 0 when absent.
            String json = sp().getString("version", null);
            try {
                return json == null ? null : new UpdateVerion(new Version(new JSONObject(json)), sp().getInt("state", 0));
            } catch (JSONException e) {
                return null;
            }
        }

        public boolean needDownload() {
            return state == 0 || state == 3;
        }

        public boolean isOk() {
            // A record in state 2 whose file has since been deleted reports false.
            return state == 2 && getVersionFile().exists();
        }

        public void save(int state) {
            this.state = state;
            try {
                // The version and URL are stored as JSON beside the int state, the form that get()
                // reads back.
                JSONObject json = new JSONObject().put("version", ver.getVersion()).put("url", ver.getUrl());
                sp().edit().putString("version", json.toString()).putInt("state", state).apply();
            } catch (JSONException e) {
                LogUtil.log("Update", e.getMessage());
            }
        }

        public void clean() {
            getVersionFile().delete();
            // Clears every key in the "update" preferences, so get() returns null afterwards.
            sp().edit().clear().apply();
        }

        public File getVersionFile() {
            // The APK sits in the external storage root as customer_ plus the version plus .apk;
            // for example, version 1.3.0 gives customer_1.3.0.apk.
            return new File(Environment.getExternalStorageDirectory(), "customer_" + ver.getVersion() + ".apk");
        }
    }
}
