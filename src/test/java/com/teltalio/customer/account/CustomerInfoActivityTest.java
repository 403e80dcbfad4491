/*
 * Exercises the account screen CustomerInfoActivity against a dispatcher that answers by action.
 * setUp maps each form action to canned JSON. open optionally stores a login user, builds the
 * activity and waits for the server-filled fields. The tests cover the logged-out screen with
 * masked amounts and login redirects, and a logged-in account with balance hiding and activation.
 * They also cover the screens each entry opens, including the storage-permission path, and the
 * hint rows at the top.
 */
package com.teltalio.customer.account;

import static com.teltalio.TestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gongwen.marqueen.MarqueeView;
import com.teltalio.ServerTest;
import com.teltalio.TestUtil;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.account.expensehistory.ExpenseHistoryActivity;
import com.teltalio.customer.account.paymenthistory.PaymentHistoryActivityNEW;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.permission.RequestPermissionProcess;
import com.teltalio.customer.permission.RequestPermissionResult;
import com.teltalio.customer.tools.AboutActivity;

import java.util.HashMap;
import java.util.Map;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerInfoActivityTest extends ServerTest {
    /**
     * The dispatcher reads this map when each request arrives, so a test may add or replace
     * entries after setUp.
     */
    private final Map<String, String> answers = new HashMap<String, String>();
    private CustomerInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        ServerTest.answer(server, answers);
        // The field is static, so it is reset here to stop a value left by an earlier test in the
        // same JVM from reaching this one.
        RequestPermissionResult.instance = null;
        // The balance 1234.56 and the promotion Total 8 and Profit 32.5 are the values the
        // logged-in asserts match exactly.
        answers.put("getMerchant_Account_Information", "{\"flag\":\"0000\",\"money\":\"1234.56\",\"PromotionInfo\":{\"Total\":8,\"Profit\":32.5}}");
        answers.put("getAccountBalance", "{\"flag\":\"0000\",\"balance\":\"1234.56\",\"BusinessAreaMoney\":\"\"}");
        answers.put("getCreditInfo", "{\"flag\":\"0000\",\"data\":[{\"CustomerName\":\"城南小吃店\",\"BalanceMoney\":\"1234.56\",\"Status\":\"20\"}]}");
        // Activation answers status 3; the logged-in test expects that status to be written into
        // the saved login user.
        answers.put("activeCustomer", "{\"flag\":\"0000\",\"status\":\"3\"}");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A null login skips both saving a user and waiting for server data.
     */
    private void open(String login) throws Exception {
        if (login != null) {
            BaseApplication.saveLoginUser(login);
        }
        activity = Robolectric.buildActivity(CustomerInfoActivity.class).setup().get();
        if (login != null) {
            // Waits until the name from getCreditInfo and the member count from PromotionInfo are
            // both on screen.
            assertTrue(waitFor(() -> text(R.id.customer_account).length() > 0 && text(R.id.total_number).length() > 0));
        }
    }

    private String clickOpens(int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the screen
        // opened by this click.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutShowsMaskedAmountsAndEveryEntryAsksForLogin() throws Exception {
        open(null);
        assertEquals("*** ***", text(R.id.account_money));
        assertEquals("未登录", text(R.id.customer_account));
        // Even logged out, opening the screen requests the camera permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Every listed entry, including iv_switch and the status row, starts LoginActivity with
        // MainActivity as targetClass.
        for (int id : new int[]{R.id.account_payhistory, R.id.account_consumehistory, R.id.iv_switch, R.id.customer_about, R.id.customer_status}) {
            activity.findViewById(id).performClick();
            Intent login = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(MainActivity.class, login.getSerializableExtra("targetClass"));
        }
    }

    @Test
    public void loggedInShowsTheAccountAndActivatesIt() throws Exception {
        // With status 20, the status row shows the unactivated, tap-to-activate text, and
        // IsPromotion 1 leaves account_profile visible.
        open("{\"CustomerID\":\"C1001\",\"status\":\"20\",\"IsPromotion\":\"1\"}");
        assertEquals("城南小吃店", text(R.id.customer_account));
        assertEquals("未激活,点击激活 未认证", text(R.id.customer_status));
        assertEquals("1234.56", text(R.id.account_money));
        // With BusinessAreaMoney answered empty, account_money2 is expected to read 0.00; Total 8
        // and Profit 32.5 appear wrapped as "(8人)" and "(￥32.5)".
        assertEquals("0.00", text(R.id.account_money2));
        assertEquals("(8人)", text(R.id.total_number));
        assertEquals("(￥32.5)", text(R.id.share_profit));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.account_profile).getVisibility());

        // Tapping iv_switch masks the balance and stores the hidden state, which
        // getAccountShowIndex reads back as false.
        activity.findViewById(R.id.iv_switch).performClick();
        assertEquals("*** ***", text(R.id.account_money));
        assertFalse(BaseApplication.getAccountShowIndex());

        // Tapping the unactivated status sends activeCustomer. After the success toast, the row
        // reads 已激活 and the login_user JSON in the "customer" preferences holds status 3.
        activity.findViewById(R.id.customer_status).performClick();
        assertTrue(waitFor(() -> "激活成功!".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("已激活", text(R.id.customer_status));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("customer", 0).getString("login_user", "").contains("\"status\":\"3\""));
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        open("{\"CustomerID\":\"C1001\",\"status\":\"3\",\"IsPromotion\":\"1\"}");
        assertEquals(PaymentHistoryActivityNEW.class.getName(), clickOpens(R.id.account_payhistory));
        assertEquals(ExpenseHistoryActivity.class.getName(), clickOpens(R.id.account_consumehistory));
        assertEquals(AboutActivity.class.getName(), clickOpens(R.id.customer_about));

        // Without storage permission, account_profile shows a dialog whose 确定 button opens the
        // app's details settings. Once the permission is granted, the same entry opens
        // ShareActivity.
        activity.findViewById(R.id.account_profile).performClick();
        TestUtil.clickText(ShadowDialog.getLatestDialog(), "确定");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RequestPermissionProcess.STORAGE_PERMISSION);
        assertEquals(ShareActivity.class.getName(), clickOpens(R.id.account_profile));

        // The service entry first shows an alert. Its btn_ok starts ACTION_DIAL with a tel: URI
        // built from R.string.companyphone.
        activity.findViewById(R.id.contact_customer_service).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_ok).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.companyphone), dial.getData().toString());
    }

    @Test
    public void topHintRows() throws Exception {
        // With notifications disabled and storage not yet granted, the logged-out screen puts
        // three rows in the marquee at the top.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        open(null);
        ViewGroup top = (ViewGroup) activity.findViewById(R.id.topHintView);
        assertEquals(3, ((MarqueeView) top.getChildAt(0)).getChildCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RequestPermissionProcess.STORAGE_PERMISSION);
        // The screen is rebuilt after granting storage permission. Its notification row starts the
        // notification settings for a result, and tapping × empties topHintView.
        activity = Robolectric.buildActivity(CustomerInfoActivity.class).setup().get();
        top = (ViewGroup) activity.findViewById(R.id.topHintView);
        TestUtil.clickText(top, "前往通知管理中开启通知,否则接收不到推送消息");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        TestUtil.clickText(top, "×");
        assertEquals(0, top.getChildCount());
    }
}
