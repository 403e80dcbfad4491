package com.teltalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

import com.teltalio.customer.BaseApplication;

/** Helpers for the tests: waiting on background work, finding views by text. */
public class TestUtil {

    /** Idles the main looper until the condition holds (at most about 10 s). */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Points every server setting of the app at the mock server. */
    public static void useServer(MockWebServer server) {
        // the framework's clock (DateUtils.isToday) starts in 1970 under Robolectric: set it to now
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        String url = server.url("/").toString().replaceAll("/$", "");
        BaseApplication.baseUrl = url;
        BaseApplication.mallBaseUrl = url;
        BaseApplication.unionBaseUrl = url;
        BaseApplication.serverIP = server.getHostName();
        BaseApplication.serverPort = server.getPort();
        com.teltalio.payplugin.PayManager.getInstance(url).setUrl(url);
    }

    /** Answers each form POST by its action from the map (a missing action gets a failure). */
    public static void answer(MockWebServer server, final java.util.Map<String, String> answers) {
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public okhttp3.mockwebserver.MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                String action = request.getBody().clone().readUtf8().replaceAll(".*action=([^&]*).*", "$1");
                String body = answers.get(action);
                return new okhttp3.mockwebserver.MockResponse().setBody(body != null ? body : "{\"flag\":\"9999\",\"failInfo\":\"未知的请求\"}");
            }
        });
    }

    public static TextView findText(View root, String text) {
        if (root instanceof TextView && (text.equals(((TextView) root).getText().toString())
                || text.equals(String.valueOf(((TextView) root).getHint())))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void clickText(Dialog dialog, String text) {
        clickText(dialog.getWindow().getDecorView(), text);
    }

    public static void clickText(View root, String text) {
        findText(root, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
