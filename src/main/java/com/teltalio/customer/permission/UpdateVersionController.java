/*
 * Drives the in-app update flow. A version check runs in the background unless
 * BaseApplication.checkNewVersionIsToday returns true. After that, the saved version record
 * decides whether to start a download, show the install dialog for a finished download, or discard
 * the record. Downloads go through one lazily created FileDownloaderControl, whose listener writes
 * a status into the record and drives the progress, retry and install dialogs: 1 while
 * downloading, 2 on success, 3 on failure or cancellation. A static instance per context holds
 * this state, so the cancel flag, dialog and downloader carry over between calls made with the
 * same Context.
 */
package com.teltalio.customer.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.NetworkUtils;
import com.teltalio.customer.utils.Update;
import com.teltalio.customer.view.CommomDialog;
import com.teltalio.customer.view.UpdateProgressDialog;
import com.teltalio.lshq.file.download.FileDownloaderControl;
import com.teltalio.util.StringUtil;

import java.io.File;

public class UpdateVersionController {

    private Context mContext;
    public static UpdateVersionController instance;

    public static UpdateVersionController getUpVersionController(Context context) {
        // Contexts are compared by reference: a different Context gives a fresh controller,
        // dropping the previous downloader, dialog and cancel flag.
        if (instance == null || instance.mContext != context) {
            instance = new UpdateVersionController(context);
        }
        return instance;
    }

    public UpdateVersionController(Context context) {
        mContext = context;
    }

    public void updateVersion() {
        // loadFilter runs on both branches, either in onPosExcute after the background work or
        // directly. Either way it works from the saved version record, not from a returned value.
        if (!BaseApplication.checkNewVersionIsToday()) {
            CustomerAsyncTask.commit(new CustomerAsyncTask(mContext) {

                @Override
                public void doInBack() {
                    Update.Version newVersion = Update.checkVersion();
                    // The new object is not kept here; loadFilter reads the current record through
                    // Update.UpdateVerion.get().
                    new Update.UpdateVerion(newVersion);
                }

                @Override
                public void onPosExcute() {
                    loadFilter();
                }
            });
        } else {
            loadFilter();
        }
    }

    private void loadFilter() {
        Update.UpdateVerion m = Update.UpdateVerion.get();
        if (m != null) {
            // The returned instance is ignored; the call is made only before needUpdate is
            // consulted.
            Update.getInstance(mContext);
            // There are three outcomes: a newer version with no finished download starts a
            // download, a completed one shows the install dialog, and a version that needs no
            // update has its record cleaned. Any other state, such as a download in progress,
            // falls through and does nothing.
            if (Update.needUpdate(m.ver)) {
                if (m.needDownload()) {//下载开始，阻止多次下载情形
                    //弹出下载提示窗口，如果是非wifi环境提示用户是否下载
                    downLoad(m.ver.getUrl(), m.ver.getVersion());
                } else {
                    if (m.isOk()) {//下载完成，开始弹窗口提示提示用户更新
                        update = new Update(mContext);
                        update.showsDownLoadDialog();
                    }
                }
            } else {
                m.clean();
            }
        }
    }


    private boolean downLoadCancel = false;//下载过程中是否被用户取消
    private FileDownloaderControl fdc = null;//下载控制器
    /**
     * Total length reported by onStart, used below as the divisor for percent progress.
     */
    private long filesize;
    private FileDownloaderControl.FileDownLoadListener mFileDownLoadListener;
    private UpdateProgressDialog updateProgressDialog;
    private Update update;

    private void downLoad(final String urlStr, final String version) {
        if (BaseApplication.NetWorkIsAlive(mContext)) {
            // Only network type 1 skips the prompt. On that path startDownLoad runs without
            // showProgress, so no progress dialog is created there.
            if (NetworkUtils.getNetworkType(mContext) != 1) {//如果不是WiFi的情况下提示用户是否下载升级文件
                new CommomDialog(mContext, R.style.dialog, "当前网络环境是否下载新的版本？",
                        new CommomDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if (confirm) {
                                    showProgress(urlStr, version);
                                    startDownLoad(urlStr, version);
                                }
                                dialog.dismiss();
                            }
                        }).setTitle("提示").show();
            } else {//如果是WiFi，直接升级
                startDownLoad(urlStr, version);
            }
        }
    }


    private void showProgress(final String urlStr, final String version) {
        // The dialog and its cancel listener are built once and reused, so the urlStr captured by
        // the listener is always the one from the first call.
        if (updateProgressDialog == null) {
            updateProgressDialog = new UpdateProgressDialog(mContext, R.style.dialog, new UpdateProgressDialog.UpdateCancelListener() {
                @Override
                public void onCancel(final Dialog dialog) {
                    //取消之后，关闭下载
                    if (fdc != null) {
                        // onComplete checks this flag to save status 3 and offer a retry instead
                        // of installing.
                        fdc.cancel(urlStr);
                        downLoadCancel = true;
                    }
                }
            });
        }

        //防止返回键操作界面
        updateProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes BACK so the key cannot close the dialog; all other keys
                // pass through.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                    default:
                        return false;
                }
            }
        });
        updateProgressDialog.show();
    }


    //开始进行版本升级的下载
    private void startDownLoad(final String urlStr, final String version) {
        // The listener and downloader are created on the first call only. Later calls reuse them,
        // so the urlStr and version captured by the listener stay those of the first download.
        if (fdc == null) {
            mFileDownLoadListener = new FileDownloaderControl.FileDownLoadListener() {
                @Override
                public void onStart(String fileName, long contentLength) {
                    filesize = contentLength;//对应的下载的文件大小
                }

                @Override
                public void onError(String fileName, String msg) {
                    // Status 3 records the failure; the retry prompt appears only when a progress
                    // dialog exists.
                    Update.UpdateVerion.get().save(3);
                    if (updateProgressDialog != null) {
                        updateProgressDialog.dismiss();
                        showReDownLoad(urlStr, version, "下载失败,是否重新下载？");
                    }
                }

                @Override
                public void onDownloading(String fileName, long downloadSize) {
                    Update.UpdateVerion.get().save(1);
                    if (updateProgressDialog != null) {
                        // Percent comes from bytes so far over the length given by onStart. For
                        // example, 2,500,000 of 10,000,000 gives 25, with the long multiply done
                        // before the int cast. filesize must be non-zero here, since long division
                        // by zero throws ArithmeticException.
                        updateProgressDialog.updateProgree((int) (downloadSize * 100 / filesize));
                    }
                }

                @Override
                public void onComplete(String fileName) {
                    if (updateProgressDialog != null) {
                        updateProgressDialog.dismiss();
                    }

                    if (downLoadCancel) {
                        downLoadCancel = false;
                        Update.UpdateVerion.get().save(3);
                        if (Update.UpdateVerion.get().needDownload()) {
                            showReDownLoad(urlStr, version, "");
                        }
                    } else {//进行升级操作
                        // Status 2 marks a finished download.
                        Update.UpdateVerion.get().save(2);

                        // The install dialog shows only if a progress dialog was ever created on
                        // the confirmed or retry paths. A direct type-1 download with no earlier
                        // dialog saves status 2 and shows nothing here.
                        if (updateProgressDialog != null) {
                            Update update = new Update(mContext);
                            update.showsDownLoadDialog();
                        }
                    }
                }
            };
            fdc = new FileDownloaderControl(mContext, mFileDownLoadListener);
        }

        File file = getSDPath();
        // Any existing file with the version file's name is deleted first. The download is then
        // queued into the external storage root under that same name, and that root is null when
        // storage is not mounted.
        File f = Update.UpdateVerion.get().getVersionFile();
        if (f.exists()) {
            f.delete();
        }
        fdc.addFileToDownLoadQueue(urlStr, file, f.getName());

    }


    /**
     * Returns the external storage root when its state is MEDIA_MOUNTED, otherwise null.
     */
    public File getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取跟目录
        }
        return sdDir;
    }


    private void showReDownLoad(final String urlStr, final String version, String content) {
        String s = content;
        // An empty message, as passed by the cancel path in onComplete, falls back to a generic
        // retry prompt.
        if (StringUtil.isEmpty(content)) {
            s = "是否重新下载新的版本？";
        }
        new CommomDialog(mContext, R.style.dialog, s,
                new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        // Confirming repeats the download with the progress dialog; declining only
                        // dismisses, leaving the saved status as it was.
                        if (confirm) {
                            showProgress(urlStr, version);
                            startDownLoad(urlStr, version);
                        }
                        dialog.dismiss();
                    }
                }).setTitle("提示").show();
    }

}
