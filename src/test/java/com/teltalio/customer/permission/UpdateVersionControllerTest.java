/*
 * Robolectric tests that drive the app's update check against ServerTest's web server, and also
 * check the home-screen hint rows built by HomeTopShowType. Each test queues the version JSON, and
 * optionally an APK body, through serveVersion, which then calls updateVersion on the controller
 * obtained for the current activity. The tests then poll ShadowDialog for the expected prompt and
 * click its buttons by their text. setUp clears the static UpdateVersionController.instance so
 * that every test starts from a fresh controller. Afterwards the tests check Update.UpdateVerion
 * and the requests the server recorded.
 */
package com.teltalio.customer.permission;

import static com.teltalio.TestUtil.clickText;
import static com.teltalio.TestUtil.findText;
import static com.teltalio.TestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.teltalio.ServerTest;
import com.teltalio.TestUtil;
import com.teltalio.customer.permission.type.HomeTopShowType;
import com.teltalio.customer.permission.type.HomeTopShowType.HomeTopType;
import com.teltalio.customer.regist.RegistActivity;
import com.teltalio.customer.utils.Update;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionControllerTest extends ServerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Reports external storage as mounted before any controller is created, so the controller
        // sees storage as available when a download is asked for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears the static instance so getUpVersionController builds a new controller for this
        // test's activity instead of reusing one from an earlier test.
        UpdateVersionController.instance = null;
        activity = Robolectric.buildActivity(RegistActivity.class).setup().get();
    }

    /**
     * Queues the answers in the order the controller requests them: first the version JSON, whose
     * url points back at this server's /files/customer.apk, then the APK body if one is given.
     * Passing null queues only the version answer, for cases where no download should follow. The
     * version is inserted into the JSON raw, so it must not contain quotes.
     */
    private void serveVersion(String version, MockResponse apk) {
        server.enqueue(new MockResponse().setBody("{\"version\":\"" + version + "\",\"url\":\"" + server.url("/files/customer.apk") + "\"}"));
        if (apk != null) {
            server.enqueue(apk);
        }
        UpdateVersionController.getUpVersionController(activity).updateVersion();
    }

    /**
     * Polls through TestUtil.waitFor until the latest dialog is showing and its window contains
     * the text. Only ShadowDialog.getLatestDialog is checked, so a dialog that has been replaced
     * by a newer one never counts.
     */
    private static boolean dialogShows(String text) throws Exception {
        return waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), text) != null;
        });
    }

    /**
     * Makes the active network a connected Wi-Fi network. This is the case in which the second
     * test expects the download to start without a prompt.
     */
    private static void useWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void newerVersionIsDownloadedThenOfferedForInstall() throws Exception {
        // The test expects 9.9 to count as newer than the app, so the controller should first ask
        // whether to download on the current network.
        serveVersion("9.9", new MockResponse().setBody("APK-BYTES"));
        assertTrue(dialogShows("当前网络环境是否下载新的版本？"));
        clickText(ShadowDialog.getLatestDialog(), "确定");
        assertTrue(dialogShows("新版本已下载完成，是否安装？"));
        // The requests are taken only after the install prompt shows, so by then both the version
        // check and the APK fetch have finished, in that order.
        assertEquals("/update/version.json", server.takeRequest().getPath());
        assertEquals("/files/customer.apk", server.takeRequest().getPath());
        assertTrue(Update.UpdateVerion.get().isOk());

        clickText(ShadowDialog.getLatestDialog(), "确定");
        // Confirming the install prompt must start an activity with the APK MIME type, pointing at
        // a file named after the served version: 9.9 gives customer_9.9.apk.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("customer_9.9.apk"));

        // the same day, from a later screen: no new check, that screen offers the downloaded version
        Activity later = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // The prompt's context is a ContextWrapper, so it is unwrapped with getBaseContext.
        // assertSame then proves the controller was rebound to the later screen and did not keep
        // the first one. The request count of 2 proves that no third request was made.
        UpdateVersionController.getUpVersionController(later).updateVersion();
        assertTrue(dialogShows("新版本已下载完成，是否安装？"));
        assertSame(later, ((android.content.ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        assertEquals(2, server.getRequestCount());
        // Once an update has been downloaded, the first hint row must be the Update row.
        List<Map<HomeTopType, String>> rows = HomeTopShowType.getTopShowTypes(activity);
        assertTrue(rows.get(0).containsKey(HomeTopType.Update));
    }

    @Test
    public void notNewerCleansTheRecordAndWifiDownloadsWithoutAsking() throws Exception {
        // 0.9 is expected not to be newer, so no APK is queued and neither a download nor a dialog
        // should follow.
        serveVersion("0.9", null);
        assertTrue(waitFor(() -> server.getRequestCount() == 1));
        // Nothing positive can be waited for after the version answer. The test therefore sleeps
        // and drains the main looper so that any late callback runs before the record and dialog
        // are checked.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(Update.UpdateVerion.get());
        assertNull(ShadowDialog.getLatestDialog());

        UpdateVersionController.instance = null;
        // Clearing the "customer" preferences along with the singleton lets the second
        // serveVersion run a full check again within the same test.
        RuntimeEnvironment.getApplication().getSharedPreferences("customer", 0).edit().clear().commit();
        useWifi();
        serveVersion("9.9", new MockResponse().setBody("APK"));
        // On Wi-Fi the download finishes with no dialog at all, so success is detected by polling
        // the update record.
        assertTrue(waitFor(() -> Update.UpdateVerion.get() != null && Update.UpdateVerion.get().isOk()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedDownloadOffersARetry() throws Exception {
        // A 404 for the APK makes the download fail, which leads to the retry prompt.
        serveVersion("9.9", new MockResponse().setResponseCode(404));
        assertTrue(dialogShows("当前网络环境是否下载新的版本？"));
        clickText(ShadowDialog.getLatestDialog(), "确定");
        assertTrue(dialogShows("下载失败,是否重新下载？"));
        // The good body is queued only after the failure, so it answers the request made by the
        // retry button.
        server.enqueue(new MockResponse().setBody("APK"));
        clickText(ShadowDialog.getLatestDialog(), "确定");
        assertTrue(dialogShows("新版本已下载完成，是否安装？"));
    }

    @Test
    public void cancelStopsTheDownloadAndOffersItAgain() throws Exception {
        // About 40,000 bytes (4000 × 10), sent 8192 bytes every 300 ms, take roughly five chunks,
        // or about 1.5 s. That is long enough to click the progress dialog's cancel button
        // mid-download.
        StringBuilder apk = new StringBuilder();
        for (int i = 0; i < 4000; i++) {
            apk.append("0123456789");
        }
        serveVersion("9.9", new MockResponse().setBody(apk.toString()).throttleBody(8192, 300, TimeUnit.MILLISECONDS));
        assertTrue(dialogShows("当前网络环境是否下载新的版本？"));
        clickText(ShadowDialog.getLatestDialog(), "确定");
        assertTrue(dialogShows("取消下载"));
        clickText(ShadowDialog.getLatestDialog(), "取消下载");
        // After cancelling, the record must still say a download is needed, so the next prompt
        // offers to download again rather than to install.
        assertTrue(dialogShows("是否重新下载新的版本？"));
        assertTrue(Update.UpdateVerion.get().needDownload());
    }

    @Test
    public void hintRowsForMissingPermissionsAndNotifications() {
        // With notifications disabled and neither storage permission granted, three rows are
        // expected in this order: write storage, read storage, then notifications.
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        List<Map<HomeTopType, String>> rows = HomeTopShowType.getTopShowTypes(activity);
        assertEquals(3, rows.size());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, rows.get(0).get(HomeTopType.Permission));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, rows.get(1).get(HomeTopType.Permission));
        assertTrue(rows.get(2).containsKey(HomeTopType.Notyfication));

        // Granting RequestPermissionProcess.STORAGE_PERMISSION and enabling notifications must
        // leave no rows at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RequestPermissionProcess.STORAGE_PERMISSION);
        shadowOf(nm).setNotificationsEnabled(true);
        assertTrue(HomeTopShowType.getTopShowTypes(activity).isEmpty());
    }
}
