/*
 * Callbacks for one driver sync, keyed by the device string passed to updatePlugin; getKeys
 * supplies the models whose drivers are requested.
 */
package com.teltalio.plugin;

/**
 * 驱动同步回调（主线程）
 */
public interface UpdateListener {
    void onStartUpdatInfo(String device);

    /**
     * A count of 0 means nothing will be downloaded.
     */
    void onStartDownload(String device, int count);

    void onStartDownloadPlugin(String device, Plugin mPlugin, long fileSize);

    void onDownloading(String device, Plugin mPlugin, long downloadSize);

    void onDownloadCompelete(String device, Plugin mPlugin);

    void onDownloadError(String device, Plugin mPlugin, String errorMsg);

    void onAllDownloadCompelete(String device);

    /** 需要同步的设备型号 */
    String[] getKeys();

    void onError(String device, String errorMsg);
}
