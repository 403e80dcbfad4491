/*
 * Syncs device drivers. init fetches the full list in the background; updatePlugin fetches the
 * list for all registered listeners' keys, keeps entries whose recorded version differs or whose
 * file is missing, and downloads them through FileDownloaderControl. The list and error events are
 * posted to the main thread, while download events are delivered on whatever thread
 * FileDownloaderControl calls back on. A version is recorded only after its download completes, so
 * a failed download is retried by the next sync. The singleton holds the application context from
 * its latest getInstance call.
 */
package com.teltalio.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.teltalio.customer.BaseApplication;
import com.teltalio.lshq.file.download.FileDownloaderControl;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备驱动管理：从驱动服务器取驱动列表，与本机已安装的版本比较，下载有更新的驱动
 */
public class PluginManager {
    private static PluginManager instance;
    private Context context;
    private String url;
    /**
     * Plain list; every notification loop iterates over a copy, so a listener may unregister from
     * inside its own callback.
     */
    private final List<UpdateListener> listeners = new ArrayList<UpdateListener>();
    private InitCallback initCallback;
    /**
     * Replaced as a whole by init; empty until init's fetch succeeds, and unchanged if that fetch
     * fails.
     */
    private List<Plugin> plugins = new ArrayList<Plugin>();

    public interface InitCallback {
        void onEnd();
    }

    /**
     * One UpdateListener call, wrapped so post can replay it on each listener.
     */
    private interface Event {
        void send(UpdateListener l);
    }

    public static synchronized PluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new PluginManager();
        }
        // Keeps the application context, so the singleton never holds on to an Activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setUrl(String serverIP) {
        url = "http://" + serverIP + ":" + BaseApplication.serverPort;
    }

    public void registListener(UpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegistListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    public void setOnInitCalback(InitCallback callback) {
        initCallback = callback;
    }

    private List<Plugin> loadPlugins(String keys) throws PayException {
        // Keys is a comma-separated list of device models; init sends an empty string.
        JSONObject json = PayInterface.post(url, PayInterface.params("action", "getPlugins", "Keys", keys));
        // A reply other than "0000" becomes a PayException carrying failInfo, so both callers
        // treat server refusals like network failures.
        if (!PayInterface.isSuccess(json)) {
            throw new PayException(json.optString("failInfo"));
        }
        List<Plugin> list = new ArrayList<Plugin>();
        JSONArray array = json.optJSONArray("plugins");
        // A missing plugins array yields an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new Plugin(array.optJSONObject(i)));
        }
        return list;
    }

    /** 后台加载驱动列表，结束后（无论成功与否）在主线程回调 onEnd */
    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    plugins = loadPlugins("");
                } catch (PayException e) {
                    LogUtil.log("PluginManager", "驱动列表加载失败:" + e.getMessage());
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // initCallback is read when the post runs, so a callback set after init
                        // starts is still called.
                        if (initCallback != null) {
                            initCallback.onEnd();
                        }
                    }
                });
            }
        }).start();
    }

    private void post(final Event event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The copy is taken on the main thread when the event is delivered, so listeners
                // registered after post is called but before it runs are included.
                for (UpdateListener l : new ArrayList<UpdateListener>(listeners)) {
                    event.send(l);
                }
            }
        });
    }

    private SharedPreferences installed() {
        // Maps each plugin name to the version last downloaded completely.
        return context.getSharedPreferences("plugins", Context.MODE_PRIVATE);
    }

    private File pluginDir() {
        // Each plugin is stored here in a file named after its plugin name.
        return new File(context.getFilesDir(), "plugins");
    }

    public void updatePlugin(final String device) {
        // Posted before the worker thread starts, so it reaches listeners ahead of every later
        // event of this sync.
        post(new Event() {
            public void send(UpdateListener l) {
                l.onStartUpdatInfo(device);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder keys = new StringBuilder();
                // Joins every current listener's keys with commas and keeps duplicates; for
                // example listeners with ["A"] and ["A","B"] send "A,A,B".
                for (UpdateListener l : new ArrayList<UpdateListener>(listeners)) {
                    for (String key : l.getKeys()) {
                        keys.append(keys.length() > 0 ? "," : "").append(key);
                    }
                }
                final List<Plugin> need = new ArrayList<Plugin>();
                try {
                    for (Plugin p : loadPlugins(keys.toString())) {
                        // A plugin needs downloading when its recorded version differs or is
                        // absent, since null never equals p.version, or when its file is gone; for
                        // example recorded 1.2 against server 1.3, or a deleted file with a
                        // matching version.
                        if (!p.version.equals(installed().getString(p.name, null)) || !new File(pluginDir(), p.name).exists()) {
                            need.add(p);
                        }
                    }
                } catch (final PayException e) {
                    // A failure ends the sync with onError, so onStartDownload and the downloads
                    // are skipped.
                    post(new Event() {
                        public void send(UpdateListener l) {
                            l.onError(device, e.getMessage());
                        }
                    });
                    return;
                }
                post(new Event() {
                    public void send(UpdateListener l) {
                        // Sent even when nothing needs downloading, with count 0; in that case no
                        // completion event follows.
                        l.onStartDownload(device, need.size());
                    }
                });
                if (!need.isEmpty()) {
                    download(device, need);
                }
            }
        }).start();
    }

    /** 驱动逐个下载，全部结束后回调 onAllDownloadCompelete */
    private void download(final String device, final List<Plugin> need) {
        // Download callbacks name files, and files are named after plugins, so this map turns
        // those names back into Plugin objects.
        final Map<String, Plugin> byName = new HashMap<String, Plugin>();
        for (Plugin p : need) {
            byName.put(p.name, p);
        }
        FileDownloaderControl fdc = new FileDownloaderControl(context, new FileDownloaderControl.FileDownLoadListener() {
            // Counts downloads that have ended, successfully or not.
            int done;

            private void finished() {
                // Fires onAllDownloadCompelete once, when the count reaches need.size(); for
                // example three plugins with two completions and one error.
                if (++done == need.size()) {
                    for (UpdateListener l : new ArrayList<UpdateListener>(listeners)) {
                        l.onAllDownloadCompelete(device);
                    }
                }
            }

            @Override
            public void onStart(String fileName, long contentLength) {
                for (UpdateListener l : new ArrayList<UpdateListener>(listeners)) {
                    // These callbacks call listeners directly rather than through post.
                    l.onStartDownloadPlugin(device, byName.get(fileName), contentLength);
                }
            }

            @Override
            public void onDownloading(String fileName, long downloadSize) {
                for (UpdateListener l : new ArrayList<UpdateListener>(listeners)) {
                    l.onDownloading(device, byName.get(fileName), downloadSize);
                }
            }

            @Override
            public void onComplete(String fileName) {
                Plugin p = byName.get(fileName);
                // Recording the version only here means a failed download leaves the old entry, so
                // the next updatePlugin retries it.
                installed().edit().putString(p.name, p.version).apply();
                for (UpdateListener l : new ArrayList<UpdateListener>(listeners)) {
                    l.onDownloadCompelete(device, p);
                }
                finished();
            }

            @Override
            public void onError(String fileName, String msg) {
                for (UpdateListener l : new ArrayList<UpdateListener>(listeners)) {
                    l.onDownloadError(device, byName.get(fileName), msg);
                }
                // Errors also count toward completion, so the final event still arrives.
                finished();
            }
        });
        for (Plugin p : need) {
            // Queued in list order; each file is saved under p.name, which the byName lookups
            // depend on.
            fdc.addFileToDownLoadQueue(p.url, pluginDir(), p.name);
        }
    }
}
