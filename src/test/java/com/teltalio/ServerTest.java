/*
 * Gives each subclass a fresh MockWebServer for every test. The server starts before each test,
 * and every server address the app reads from BaseApplication and the payment plugin is pointed at
 * it. It shuts down after the test. Tests either enqueue answers in order or install a dispatcher
 * that answers by the form's action field.
 */
package com.teltalio;

import android.os.SystemClock;

import com.teltalio.customer.BaseApplication;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;

/** Base of the tests that talk to a server: a MockWebServer that every server setting points at. */
public abstract class ServerTest {
    protected MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        useServer(server);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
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
                // The body is cloned so reading it leaves the recorded request intact. The regex
                // keeps only the action value, so "a=1&action=getPlugins&b=2" gives "getPlugins".
                // A body with no action= stays whole and so misses the map.
                String action = request.getBody().clone().readUtf8().replaceAll(".*action=([^&]*).*", "$1");
                String body = answers.get(action);
                return new okhttp3.mockwebserver.MockResponse().setBody(body != null ? body : "{\"flag\":\"9999\",\"failInfo\":\"未知的请求\"}");
            }
        });
    }
}
