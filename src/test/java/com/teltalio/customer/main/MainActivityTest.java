/*
 * Tests MainActivity, the four-tab home screen: tab choice, login redirects for tabs and for
 * notification launches, and the push connection. The push test opens a local ServerSocket, lets
 * the app connect and send its LOGIN line, then answers OK and KICK. That brings up the
 * other-device dialog, whose button logs out. setUp routes form POSTs by action and calls loginOut
 * on the MessageControll instance so no earlier push session carries over.
 */
package com.teltalio.customer.main;

import static com.teltalio.TestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teltalio.ServerTest;
import com.teltalio.TestUtil;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.account.paymenthistory.PaymentHistoryActivityNEW;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.mall.MallNewRegistActivity;
import com.teltalio.message.MessageControll;
import com.teltalio.p2p.P2PPlatform;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {
    private final Map<String, String> answers = new HashMap<String, String>();

    @Before
    public void setUp() throws Exception {
        ServerTest.answer(server, answers);
        MessageControll.getInstance(RuntimeEnvironment.getApplication()).loginOut();
        // This Url is what the push test expects onGetSystemConfig to return after startup.
        answers.put("getSystemConfig", "{\"flag\":\"0000\",\"Url\":\"http://127.0.0.1/a.apk\",\"IosUrl\":\"http://127.0.0.1/i\"}");
        answers.put("getPlugins", "{\"flag\":\"0000\",\"plugins\":[]}");
    }

    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void check(MainActivity activity, int id) {
        ((RadioGroup) activity.findViewById(R.id.main_radio)).check(id);
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startUpShowsTheTabsAndLogsThePushInUntilAnotherDeviceTakesOver() throws Exception {
        BaseApplication.saveLoginUser("{\"CustomerID\":\"C1001\"}");
        // Port 0 lets the system pick a free port, which pushPort hands to the app before the
        // activity starts.
        ServerSocket push = new ServerSocket(0);
        BaseApplication.pushPort = push.getLocalPort();
        MainActivity activity = start(null);
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.main_radio);
        assertEquals(4, tabs.getChildCount());
        assertEquals("收款", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        // The first button, 收款, is checked and tab 0 is shown at start.
        assertEquals(R.id.main_customer, tabs.getCheckedRadioButtonId());
        assertEquals(0, activity.getTabHost().getCurrentTab());

        final Socket[] device = new Socket[1];
        // A 50 ms accept timeout keeps each waitFor round short. A timeout means the app has not
        // connected yet, and the poll tries again.
        push.setSoTimeout(50);
        assertTrue(waitFor(() -> {
            try {
                device[0] = push.accept();
            } catch (java.net.SocketTimeoutException e) {
                return false;
            }
            return true;
        }));
        // For CustomerID C1001, the first line the app sends is "LOGIN C1001 C1001".
        assertEquals("LOGIN C1001 C1001", new BufferedReader(new InputStreamReader(device[0].getInputStream())).readLine());
        assertTrue(waitFor(() -> BaseApplication.onGetSystemConfig() != null));
        assertEquals("http://127.0.0.1/a.apk", BaseApplication.onGetSystemConfig().getUrl());

        // a main screen that is gone no longer hears the push
        MainActivity gone = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
        PrintWriter out = new PrintWriter(device[0].getOutputStream(), true);
        // OK followed by KICK makes the live main screen show the other-device alert. The loop
        // below checks that no shown dialog belongs to the destroyed screen.
        out.println("OK");
        out.println("KICK");
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("显示帐号在其他设备登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // A dialog's context wraps the activity it was built from, so getBaseContext unwraps
            // it for the comparison.
            assertNotSame(gone, ((android.content.ContextWrapper) d.getContext()).getBaseContext());
        }
        // Confirming the alert logs the user out and opens LoginActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(BaseApplication.isLogin());
        assertEquals(LoginActivity.class.getName(), next(activity));
        device[0].close();
        push.close();
    }

    @Test
    public void tabButtons() throws Exception {
        MainActivity activity = start(null);
        // main_customer_info selects tab 3, main_mall tab 2 and main_customer tab 0.
        check(activity, R.id.main_customer_info);
        assertEquals(3, activity.getTabHost().getCurrentTab());
        // While logged out, mall and p2p start LoginActivity, and the check stays on
        // main_customer_info.
        check(activity, R.id.main_mall);
        assertEquals(LoginActivity.class.getName(), next(activity));
        assertEquals(R.id.main_customer_info, ((RadioGroup) activity.findViewById(R.id.main_radio)).getCheckedRadioButtonId());
        check(activity, R.id.main_p2p);
        assertEquals(LoginActivity.class.getName(), next(activity));

        // With IsOpenMall 0, the mall tab first starts MallNewRegistActivity for a result.
        // RESULT_OK then switches to tab 2.
        BaseApplication.saveLoginUser("{\"CustomerID\":\"C1001\",\"IsOpenMall\":\"0\"}");
        check(activity, R.id.main_mall);
        ShadowActivity.IntentForResult mall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MallNewRegistActivity.class.getName(), mall.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(mall.intent, Activity.RESULT_OK, new Intent());
        assertEquals(2, activity.getTabHost().getCurrentTab());

        check(activity, R.id.main_p2p);
        ShadowActivity.IntentForResult p2p = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(P2PPlatform.PlatformActivity.class.getName(), p2p.intent.getComponent().getClassName());
        assertEquals(0, p2p.requestCode);
        // The returned p2pAccountID is stored on the login user, and the checked button goes back
        // to main_customer_info.
        shadowOf(activity).receiveResult(p2p.intent, Activity.RESULT_OK, new Intent().putExtra("p2pAccountID", "P2PC1001"));
        assertEquals("P2PC1001", BaseApplication.getLoginUser().getP2PAccountID());
        assertEquals(R.id.main_customer_info, ((RadioGroup) activity.findViewById(R.id.main_radio)).getCheckedRadioButtonId());

        // With IsOpenMall 1, the mall button goes straight to tab 2.
        BaseApplication.saveLoginUser("{\"CustomerID\":\"C1002\",\"IsOpenMall\":\"1\"}");
        check(activity, R.id.main_mall);
        assertEquals(2, activity.getTabHost().getCurrentTab());
        check(activity, R.id.main_customer);
        assertEquals(0, activity.getTabHost().getCurrentTab());

        // Back asks 确定退出吗？ instead of closing at once.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("确定退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void notificationOpensPaymentHistoryOrLoginFirst() throws Exception {
        // A Notifycation extra sends a logged-out user to login with PaymentHistoryActivityNEW as
        // targetClass, and a logged-in user straight to that screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Notifycation", "1");
        Intent login = shadowOf(start(intent)).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(PaymentHistoryActivityNEW.class, login.getSerializableExtra("targetClass"));
        BaseApplication.saveLoginUser("{\"CustomerID\":\"C1001\"}");
        assertEquals(PaymentHistoryActivityNEW.class.getName(), next(start(intent)));
    }
}
