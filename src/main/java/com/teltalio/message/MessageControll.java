/*
 * Keeps one push-server connection per process. login opens a socket on a background thread, sends
 * a LOGIN line, then reads server lines until the stream ends, turning OK and KICK lines into
 * State notifications. Registered callbacks declare the MessageTypes they want, and dispatch posts
 * each matching notification to the main thread. socket, connectedId and logging are volatile
 * because the reader thread writes them while other threads read them through isReady, isConnected
 * and loginOut.
 */
package com.teltalio.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.teltalio.customer.BaseApplication;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息推送：以商户号登录推送服务器（serverIP 的推送端口），连接状态以 MessageType.State 通知
 */
public class MessageControll {
    private static MessageControll instance;
    /**
     * Copy-on-write, so dispatch on the reader thread can iterate while other threads register or
     * unregister callbacks.
     */
    private final List<MessageNotifyCallBack> callBacks = new CopyOnWriteArrayList<MessageNotifyCallBack>();
    /**
     * Socket of the latest login; login's finally block compares against it to tell whether its
     * own connection is still the current one.
     */
    private volatile Socket socket;
    private volatile String connectedId;
    /**
     * True from the call to login until the server answers OK or the reader thread exits; isReady
     * reports false meanwhile.
     */
    private volatile boolean logging;

    /**
     * The Context argument is not used; the first call creates the single instance.
     */
    public static synchronized MessageControll getInstance(Context context) {
        if (instance == null) {
            instance = new MessageControll();
        }
        return instance;
    }

    public void registMessageCallBack(MessageNotifyCallBack callBack) {
        // Duplicate registrations are ignored, so registering twice does not double notifications.
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public void unRegistMessageCallBack(MessageNotifyCallBack callBack) {
        callBacks.remove(callBack);
    }

    /** 已配置推送服务器且没有正在进行的登录 */
    public boolean isReady() {
        return !StringUtil.isEmpty(BaseApplication.serverIP) && !logging;
    }

    /**
     * Null never matches; true only after an OK for this id and before a KICK, loginOut or the end
     * of the connection.
     */
    public boolean isConnected(String id) {
        return id != null && id.equals(connectedId);
    }

    public void login(final String alias, final String id) {
        // Set before the thread starts, so an isReady call right after login already returns
        // false.
        logging = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = null;
                try {
                    s = new Socket(BaseApplication.serverIP, BaseApplication.pushPort);
                    socket = s;
                    PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
                    out.println("LOGIN " + alias + " " + id);
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String line;
                    // Loops until the server closes the stream or loginOut closes the socket,
                    // which makes readLine fail and ends the thread.
                    while ((line = in.readLine()) != null) {
                        if ("OK".equals(line)) {
                            connectedId = id;
                            logging = false;
                            dispatch(MessageType.State, MessageState.CONNECTED);
                        } else if ("KICK".equals(line)) {
                            connectedId = null;
                            dispatch(MessageType.State, MessageState.DISCONNECTED);
                        }
                    }
                } catch (IOException e) {
                    LogUtil.log("MessageControll", "推送连接断开:" + e.getMessage());
                } finally {
                    logging = false;
                    // Clears connectedId only if no later login or loginOut replaced the socket,
                    // so an old reader thread cannot wipe out a newer connection's id.
                    if (socket == s) {
                        connectedId = null;
                    }
                }
            }
        }).start();
    }

    public void loginOut() {
        connectedId = null;
        // Clearing socket here makes the closing reader thread's finally see a different socket,
        // so it leaves connectedId alone.
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                LogUtil.log("MessageControll", e.getMessage());
            }
        }
    }

    private void dispatch(final MessageType type, final Object result) {
        for (final MessageNotifyCallBack callBack : callBacks) {
            for (MessageType t : callBack.getMessageTypes()) {
                if (t == type) {
                    // One post per matching entry, so a callback that lists State twice receives
                    // each notification twice; onReceive always runs on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            callBack.onReceive(type, result);
                        }
                    });
                }
            }
        }
    }
}
