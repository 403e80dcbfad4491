/*
 * Robolectric tests for the activation-code step of registration, run against ServerTest's web
 * server. The next helper fills the phone and code fields and clicks the next button. The tests
 * queue server answers in the order the activity asks for them (code check first, then driver
 * list, then driver file) and read back the started intent, toasts and recorded request bodies.
 * Other cases cover the input checks made before any request, the mode that asks only for a phone,
 * and the scan path. In the scan path a generated QR frame is fed to MipcaActivityCapture's
 * camera, and its result is handed back to the activity.
 */
package com.teltalio.customer.regist;

import static com.teltalio.TestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.teltalio.ServerTest;
import com.teltalio.TestUtil;
import com.teltalio.customer.R;
import com.teltalio.customer.weixinpayment.MipcaActivityCapture;
import com.teltalio.model.Pos;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistCheckDCodeActivityTest extends ServerTest {
    private RegistCheckDCodeActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(RegistCheckDCodeActivity.class).setup().get();
    }

    /**
     * Sets both fields even when the code field is hidden, then clicks next. Any validation or
     * request follows from that click.
     */
    private void next(String phone, String code) {
        ((EditText) activity.findViewById(R.id.regist_eidt_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.regist_eidt_jihuo)).setText(code);
        activity.findViewById(R.id.regist_bt_next).performClick();
    }

    /**
     * Waits for an activity start before consuming it. The waitFor result is ignored, so if
     * nothing starts in time, getNextStartedActivity gives null and the caller fails on that null.
     */
    private Intent started() throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void validCodeSyncsDriversThenOpensTheSwiperScreen() throws Exception {
        // Three answers in request order. The code check gives model MPOS. The plugin list offers
        // m.jar for that model with a Size of 5, matching the five-character body that follows as
        // the driver file itself.
        server.enqueue(new MockResponse().setBody("{\"flag\":\"0000\",\"DeviceModel\":\"MPOS\",\"PosType\":\"2\"}"));
        server.enqueue(new MockResponse().setBody("{\"flag\":\"0000\",\"plugins\":[{\"Model\":\"MPOS\",\"Name\":\"m.jar\","
                + "\"Version\":\"2\",\"Url\":\"" + server.url("/files/drivers/m.jar") + "\",\"Size\":5}]}"));
        server.enqueue(new MockResponse().setBody("MPOS!"));
        next("13800138000", "D4E5F6");

        Intent next = started();
        assertEquals(RegistReadSwiperActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800138000", next.getStringExtra("phoneNum"));
        assertEquals("MPOS", ((Pos) next.getSerializableExtra("pos")).getModel());
        // Request bodies are form-encoded, so the action and the model sent as Keys show up as
        // plain substrings.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("action=CheckActCode"));
        assertTrue(server.takeRequest().getBody().readUtf8().contains("Keys=MPOS"));
        assertEquals("/files/drivers/m.jar", server.takeRequest().getPath());
        assertEquals("所有驱动更新完成", ShadowToast.getTextOfLatestToast());
        // The driver must be saved under the app's files directory in plugins/, with the name
        // given in the plugin list.
        assertTrue(new java.io.File(activity.getFilesDir(), "plugins/m.jar").exists());
    }

    @Test
    public void posTypeFiveWithDriversUpToDateOpensRegistWithTheCode() throws Exception {
        // PosType 5 with an empty plugin list goes straight to RegistActivity, and the lower-case
        // code is passed on unchanged as POSSerial.
        server.enqueue(new MockResponse().setBody("{\"flag\":\"0000\",\"DeviceModel\":\"QPOS\",\"PosType\":\"5\"}"));
        server.enqueue(new MockResponse().setBody("{\"flag\":\"0000\",\"plugins\":[]}"));
        next("13800138000", "a1b2c3");
        Intent next = started();
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a1b2c3", next.getStringExtra("POSSerial"));
    }

    @Test
    public void inputIsCheckedBeforeAnyRequestAndFailuresAreShown() throws Exception {
        // Each row holds a phone, a code and the expected toast. A ten-digit phone, an empty code,
        // and a code with letters outside 0-9 and A-F must each be refused locally, so the server
        // must have seen no request after all three.
        String[][] cases = {{"1380013800", "A1", "请输入正确的手机号码"}, {"13800138000", "", "请输入激活码或设备码"},
                {"13800138000", "XYZ", "请输入正确激活码0到9、A到F"}};
        for (final String[] c : cases) {
            next(c[0], c[1]);
            assertTrue(waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast())));
        }
        assertEquals(0, server.getRequestCount());

        // A flag other than 0000 shows failInfo as a toast and starts no activity.
        server.enqueue(new MockResponse().setBody("{\"flag\":\"9999\",\"failInfo\":\"激活码无效\"}"));
        next("13800138000", "ABCDEF");
        assertTrue(waitFor(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dvModeAsksOnlyForThePhone() throws Exception {
        // dType 0 with a POSSerial hides the code field. The phone alone then opens RegistActivity
        // with that serial, and no server request is made.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistCheckDCodeActivity.class)
                .putExtra("dType", "0").putExtra("POSSerial", "SN900");
        activity = Robolectric.buildActivity(RegistCheckDCodeActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.regist_eidt_jihuo).getVisibility());
        next("13800138000", "");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SN900", next.getStringExtra("POSSerial"));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void scanWithoutCameraPermissionOffersTheSettings() throws Exception {
        // Camera permission is not granted here, so the scan button shows a dialog whose confirm
        // button opens the app's details settings.
        activity.findViewById(R.id.regist_img_jihuo_scan).performClick();
        TestUtil.clickText(ShadowDialog.getLatestDialog(), "确定");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void scannedQrCodeFillsTheCodeField() throws Exception {
        // Once the permission is granted, the scan button starts MipcaActivityCapture for a
        // result, and the capture activity is built from that same intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.regist_img_jihuo_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());

        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
        // The camera is read from the private field by reflection. This gives the preview size for
        // building a frame and a shadow that can deliver that frame.
        java.lang.reflect.Field field = MipcaActivityCapture.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is square, with the preview height as its side, so it fits in the top-left
        // corner of the frame. For example, a 640×480 preview gets a 480×480 code.
        BitMatrix qr = new QRCodeWriter().encode("http://127.0.0.1/act/A1B2C3.aspx", BarcodeFormat.QR_CODE, size.height, size.height);
        // The buffer is sized as a YUV 4:2:0 frame: width × height luminance bytes plus half as
        // many chroma bytes, hence × 3 / 2. Only the luminance part is filled: 0 for set modules
        // and 255 elsewhere, including the columns to the right of the code.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // The capture's result intent is handed back by hand. The field must receive only the name
        // before .aspx, and for the second URL the slash in its query must not change that.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("A1B2C3", ((EditText) activity.findViewById(R.id.regist_eidt_jihuo)).getText().toString());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("ScanCode", "http://127.0.0.1/act/D4E5F6.aspx?from=a/b"));
        assertEquals("D4E5F6", ((EditText) activity.findViewById(R.id.regist_eidt_jihuo)).getText().toString());
    }
}
