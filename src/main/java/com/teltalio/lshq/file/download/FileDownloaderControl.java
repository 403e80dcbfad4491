/*
 * Downloads files over HTTP into a directory and reports start, progress, completion and errors on
 * the main thread. All instances share one single-thread executor, so queued files from every
 * instance download one after another. Each instance keeps its own listener, its own cancel marks
 * and the URL it is downloading now. A weak registry of instances lets cancelAll reach them all.
 */
package com.teltalio.lshq.file.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.teltalio.pay.rxjava.OkHttp3Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载：队列中的文件依次在一个后台线程下载，开始、进度、完成与失败在主线程回调
 */
public class FileDownloaderControl {
    /**
     * Weak keys let instances be garbage collected without unregistering. Iterating this set
     * requires holding its lock, as cancelAll does.
     */
    private static final Set<FileDownloaderControl> controls = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<FileDownloaderControl, Boolean>()));
    private static final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final FileDownLoadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> quiet = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Written by the worker thread and read by cancelAll on another thread, so it is volatile.
     */
    private volatile String current;

    public interface FileDownLoadListener {
        void onStart(String fileName, long contentLength);

        void onError(String fileName, String msg);

        void onDownloading(String fileName, long downloadSize);

        void onComplete(String fileName);
    }

    public FileDownloaderControl(Context context, FileDownLoadListener listener) {
        this.listener = listener;
        controls.add(this);
    }

    public void addFileToDownLoadQueue(final String url, final File dir, final String fileName) {
        // Dropping an earlier cancel mark lets a previously cancelled URL download again.
        cancelled.remove(url);
        queue.execute(new Runnable() {
            @Override
            public void run() {
                current = url;
                download(url, dir, fileName);
                current = null;
            }
        });
    }

    /** 停止下载，随后回调 onComplete */
    public void cancel(String url) {
        // Takes effect at the next buffer read. A job that is still queued will still call
        // onStart, then stop after its first read and report onComplete.
        cancelled.add(url);
    }

    /** 停止所有正在进行的下载，不再回调，已下载的部分删除 */
    public static void cancelAll() {
        // Marks only each instance's current URL; jobs still waiting in the queue run later as
        // normal.
        synchronized (controls) {
            for (FileDownloaderControl c : controls) {
                String url = c.current;
                if (url != null) {
                    c.quiet.add(url);
                    c.cancelled.add(url);
                }
            }
        }
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    private void download(String url, File dir, final String fileName) {
        File file = new File(dir, fileName);
        try (Response response = OkHttp3Utils.getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length.
            final long length = response.body().contentLength();
            post(new Runnable() {
                public void run() {
                    listener.onStart(fileName, length);
                }
            });
            // The directory is created before the output file is opened. If creating it fails,
            // FileOutputStream throws and onError is reported.
            dir.mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int n;
                // The cancel check comes after each read, so the buffer read after a cancel is
                // discarded. Progress is cumulative; for example, reads of 8192, 8192 and 100
                // bytes report 8192, 16384 and 16484.
                while ((n = in.read(buffer)) != -1 && !cancelled.contains(url)) {
                    out.write(buffer, 0, n);
                    total += n;
                    final long size = total;
                    post(new Runnable() {
                        public void run() {
                            listener.onDownloading(fileName, size);
                        }
                    });
                }
            }
            // A plain cancel clears only the cancelled mark, so the download falls through to
            // onComplete with a partial file. A cancelAll mark clears both marks and deletes the
            // file without any callback.
            if (cancelled.remove(url) && quiet.remove(url)) {
                file.delete();
                return;
            }
            post(new Runnable() {
                public void run() {
                    listener.onComplete(fileName);
                }
            });
        } catch (final IOException | IllegalArgumentException e) {
            // Non-2xx replies, read or write failures and invalid URLs all end up here and are
            // reported through onError.
            post(new Runnable() {
                public void run() {
                    listener.onError(fileName, e.getMessage());
                }
            });
        }
    }
}
