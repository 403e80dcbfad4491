/*
 * Tests ShareActivity. On start it posts getCustomerOfficialAccounts for the logged-in customer,
 * shows a promotion QR code, saves it to external storage and offers two share buttons that open
 * ShareModelActivity. open queues one answer, builds the activity and waits until either a new
 * toast appears or the member count is filled. That way both success and failure answers end the
 * wait.
 */
package com.teltalio.customer.account;

import static com.teltalio.TestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.ServerTest;
import com.teltalio.TestUtil;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.thirdplat.weixin.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // External storage is reported as mounted so the test can find the saved shareQR.png.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private ShareActivity open(String login, String answer) throws Exception {
        BaseApplication.saveLoginUser(login);
        server.enqueue(new MockResponse().setBody(answer));
        int toasts = ShadowToast.shownToastCount();
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The sum is above 0 once a toast newer than the baseline count appears or member text
        // appears. The result is ignored, so a timeout only shows up in later asserts.
        waitFor(() -> ShadowToast.shownToastCount() - toasts + ((TextView) activity.findViewById(R.id.promotion_member)).length() > 0);
        return activity;
    }

    private static String text(ShareActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void promotionQrCodeIsShownSavedAndShared() throws Exception {
        ShareActivity activity = open("{\"CustomerID\":\"C1001\",\"PromotionID\":\"P1001\",\"BusinessAreaID\":\"B01\","
                + "\"PromotionInfo\":{\"Total\":8,\"Profit\":32.5}}", "{\"flag\":\"0000\",\"APPID\":\"wx1\",\"APPKEY\":\"k1\"}");
        // The one request sent at start is form-encoded, so the check looks for its action and
        // CustomerID pairs.
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body.contains("action=getCustomerOfficialAccounts") && body.contains("CustomerID=C1001"));
        assertNotNull(((ImageView) activity.findViewById(R.id.profile_qr)).getDrawable());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "shareQR.png").length() > 0);
        assertEquals("8人", text(activity, R.id.promotion_member));
        assertEquals("\u00A532.5", text(activity, R.id.promotion_profit));

        // Each pair holds the expected type extra and the button id as a string. The last intent
        // is kept for the next step.
        String[][] buttons = {{"wechatShare0", "" + R.id.share_friends}, {"wechatShare1", "" + R.id.share_circle}};
        Intent share = null;
        for (String[] b : buttons) {
            activity.findViewById(Integer.parseInt(b[1])).performClick();
            share = shadowOf(activity).getNextStartedActivity();
            assertEquals(ShareModelActivity.class.getName(), share.getComponent().getClassName());
            assertEquals(b[0], share.getStringExtra("type"));
            assertEquals("wx1", share.getStringExtra("appId"));
            // The link is built from PromotionID, BusinessAreaID and CustomerID of the saved login
            // user.
            assertTrue(share.getStringExtra("url").endsWith("/union/apppromotion.html?PromotionID=P1001&BusinessAreaID=B01&CustomerID=C1001"));
        }

        // Opened from the last share intent with no share client installed, the screen shows a
        // toast and finishes.
        ShareModelActivity wechat = Robolectric.buildActivity(ShareModelActivity.class, share).setup().get();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(wechat.isFinishing());

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // Response code -2 makes WXEntryActivity show the 分享已取消 toast.
        resp.errCode = -2;
        entry.onResp(resp);
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failureAnswerAndMissingPromotionId() throws Exception {
        ShareActivity activity = open("{\"CustomerID\":\"C2001\",\"PromotionID\":\"P2\"}", "{\"flag\":\"9999\",\"failInfo\":\"未配置公众号\"}");
        // A failure flag shows failInfo as a toast and keeps the screen open. A non-JSON body
        // shows the format-error toast.
        assertEquals("未配置公众号", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        open("{\"CustomerID\":\"C2001\",\"PromotionID\":\"P2\"}", "<html>busy</html>");
        assertEquals("返回数据格式有误!", ShadowToast.getTextOfLatestToast());

        // An empty PromotionID shows a toast and finishes the screen before the member count is
        // filled.
        activity = open("{\"CustomerID\":\"C1002\",\"PromotionID\":\"\"}", "{\"flag\":\"0000\",\"APPID\":\"wx1\"}");
        assertEquals("未获取到推广人号码", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("", text(activity, R.id.promotion_member));
    }
}
