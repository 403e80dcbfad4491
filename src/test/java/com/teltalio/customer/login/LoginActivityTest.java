/*
 * Covers the login flow against queued server answers. LoginActivity looks up a phone number and
 * opens the account choice. LoginSelectCustomerActivity logs one account in with a password and
 * forwards to the target class. ForgetPwdActivity steps through code, new password and success.
 * Each lookup or login sends one form POST, so answers are enqueued in order and read back with
 * takeRequest.
 */
package com.teltalio.customer.login;

import static com.teltalio.TestUtil.clickText;
import static com.teltalio.TestUtil.findText;
import static com.teltalio.TestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.teltalio.ServerTest;
import com.teltalio.TestUtil;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.enty.Customer;
import com.teltalio.customer.regist.RegistActivity;
import com.teltalio.customer.regist.RegistCheckDCodeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
    }

    private LoginActivity lookup(String phone) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(2)).setText(phone);
        // Each call builds a new LoginActivity, so no input carries over between lookups.
        clickText(activity.getWindow().getDecorView(), "下一步");
        return activity;
    }

    /**
     * Toasts driven by a server answer only appear after later looper runs, so they are polled.
     * Validation toasts are asserted at once.
     */
    private static boolean toast(String text) throws Exception {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneLookupOpensTheAccountChoice() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"flag\":\"0000\",\"customers\":[{\"CustomerID\":\"C1001\","
                + "\"CustomerName\":\"城南小吃店\"},{\"CustomerID\":\"C1002\",\"CustomerName\":\"东街便利店\"}]}"));
        LoginActivity activity = lookup("13800138000");
        // peek leaves the intent queued for getNextStartedActivity on the next line.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginSelectCustomerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800138000", next.getStringExtra("phone"));
        // Both customers from the answer are passed on as a serializable list, along with the
        // phone.
        assertEquals(2, ((List<?>) next.getSerializableExtra("customers")).size());
        assertTrue(server.takeRequest().getBody().readUtf8().contains("Phone=13800138000"));

        // 注册 starts RegistCheckDCodeActivity.
        clickText(activity.getWindow().getDecorView(), "注册");
        assertEquals(RegistCheckDCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lookupRules() throws Exception {
        // "12345" is rejected with a toast before any request is sent.
        LoginActivity activity = lookup("12345");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        // An empty customers list gives the 账户不存在 toast. A failure answer gives failInfo after the
        // failed-lookup prefix. The first, locally rejected screen has started nothing.
        server.enqueue(new MockResponse().setBody("{\"flag\":\"0000\",\"customers\":[]}"));
        lookup("13700137000");
        assertTrue(toast("账户不存在"));

        server.enqueue(new MockResponse().setBody("{\"flag\":\"9999\",\"failInfo\":\"手机号码为空\"}"));
        lookup("13700137000");
        assertTrue(toast("获取登录用户失败！手机号码为空"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Builds the choice screen with two accounts, RegistActivity as targetClass and a Notifycation
     * extra that the login is expected to pass on.
     */
    private LoginSelectCustomerActivity selectScreen() {
        List<Customer> customers = new ArrayList<Customer>();
        for (String id : new String[]{"C1001", "C1002"}) {
            Customer c = new Customer();
            c.setCustomerID(id);
            c.setCustomerName("店" + id);
            customers.add(c);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginSelectCustomerActivity.class)
                .putExtra("targetClass", RegistActivity.class).putExtra("customers", new ArrayList<Customer>(customers))
                .putExtra("phone", "13800138000").putExtra("Notifycation", "1");
        return Robolectric.buildActivity(LoginSelectCustomerActivity.class, intent).setup().get();
    }

    @Test
    public void loginSavesTheUserAndOpensTheTarget() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"flag\":\"0000\",\"CustomerID\":\"C1002\",\"CustomerName\":\"东街便利店\",\"status\":\"3\"}"));
        LoginSelectCustomerActivity activity = selectScreen();
        View root = activity.getWindow().getDecorView();
        // Rows read "name (id)". Picking the second row makes the login send C1002, while
        // loginRules keeps the first row, C1001, selected.
        clickText(root, "店C1002 (C1002)");
        ((EditText) findText(root, "请输入登录密码")).setText("654321");
        clickText(root, "登录");
        // The screen finishes only after the answer is handled, so waiting for it makes the saved
        // login user readable.
        assertTrue(waitFor(activity::isFinishing));
        assertEquals("C1002", BaseApplication.getLoginUserCustromID());
        assertEquals("3", BaseApplication.getLoginUser().getStatus());
        assertTrue(server.takeRequest().getBody().readUtf8().contains("Password=654321"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
        // The Notifycation extra is copied onto the target intent.
        assertEquals("1", next.getStringExtra("Notifycation"));
    }

    @Test
    public void loginRules() throws Exception {
        LoginSelectCustomerActivity activity = selectScreen();
        View root = activity.getWindow().getDecorView();
        // An empty password is rejected with a toast and no request.
        clickText(root, "登录");
        assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        server.enqueue(new MockResponse().setBody("{\"flag\":\"9999\",\"failInfo\":\"商户号或密码错误\"}"));
        ((EditText) findText(root, "请输入登录密码")).setText("000000");
        clickText(root, "登录");
        assertTrue(toast("商户号或密码错误"));
        // A failure answer shows failInfo and leaves no one logged in. The request still carried
        // the first account, C1001.
        assertFalse(BaseApplication.isLogin());
        assertTrue(server.takeRequest().getBody().readUtf8().contains("CustomerID=C1001"));

        // 忘记密码 opens ForgetPwdActivity with the phone under the key phoneNumber.
        clickText(root, "忘记密码");
        Intent forget = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForgetPwdActivity.class.getName(), forget.getComponent().getClassName());
        assertEquals("13800138000", forget.getStringExtra("phoneNumber"));
    }

    @Test
    public void forgottenPasswordStepsToSuccess() throws Exception {
        // No answers are queued here. The screen's 下一步 button moves from code entry to the new
        // password and then to the success view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPwdActivity.class).putExtra("phoneNumber", "13800138000");
        ForgetPwdActivity activity = Robolectric.buildActivity(ForgetPwdActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "当前帐号: 13800138000"));

        View getCode = findText(root, "获取验证码");
        getCode.performClick();
        // After one simulated second, the code button is disabled and shows a countdown. After 60
        // more it is enabled again with its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(getCode.isEnabled());
        assertTrue(((android.widget.TextView) getCode).getText().toString().endsWith("秒后重新获取"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", ((android.widget.TextView) getCode).getText().toString());

        clickText(root, "下一步");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) findText(root, "输入验证码")).setText("123456");
        // With a code entered, this press moves on to the password step. The next press finds the
        // new password empty.
        clickText(root, "下一步");

        clickText(root, "下一步");
        assertEquals("请输入新登录密码", ShadowToast.getTextOfLatestToast());
        ((EditText) findText(root, "设置新登录密码")).setText("abc123");
        ((EditText) findText(root, "重复密码")).setText("abc124");
        // Mismatched passwords are refused. Matching ones show 设置成功, and 完成 finishes the screen.
        clickText(root, "下一步");
        assertEquals("登录密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) findText(root, "重复密码")).setText("abc123");
        clickText(root, "下一步");
        assertNotNull(findText(root, "设置成功"));
        clickText(root, "完成");
        assertTrue(activity.isFinishing());
    }
}
