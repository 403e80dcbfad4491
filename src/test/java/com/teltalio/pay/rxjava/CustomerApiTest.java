/*
 * Robolectric tests for CustomerApi against ServerTest's web server. Constructing a CustomerApi
 * can itself send a sign-in, so tests that expect one queue its answer first and read requests in
 * arrival order. Calls such as getPromotionReport deliver either a parsed Response or an error
 * string to the listener, and the tests collect both in results. The last test checks CustomerInfo
 * parsing without the server.
 */
package com.teltalio.pay.rxjava;

import com.teltalio.ServerTest;
import static org.junit.Assert.*;
import static com.teltalio.TestUtil.waitFor;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.teltalio.customer.enty.CustomerInfo;
import com.teltalio.model.CustomerSignInfo;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FileServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerApiTest extends ServerTest {
    private Context context;
    /**
     * Holds whatever the listener receives, Response objects and error strings alike, in arrival
     * order. Tests index into it after waiting for its size.
     */
    private final List<Object> results = new ArrayList<Object>();
    private final RequestListener listener = new RequestListener() {
        public void onError(String errMsg) { results.add(errMsg); }
        public void onCompelete(Response response) { results.add(response); }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Drops the single trailing slash of the server's base URL so that paths such as
     * /JoinMemberPromotion.ashx can be appended directly.
     */
    private String url() {
        return server.url("/").toString().replaceAll("/$", "");
    }

    @Test
    public void signsInOnceADayThenGetsThePromotionReport() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"flag\":\"0000\",\"ProductVersion\":\"2.1\"}"));
        server.enqueue(new MockResponse().setBody("{\"flag\":\"0000\",\"Members\":3,\"Profit\":\"12.50\"}"));

        CustomerApi api = new CustomerApi(context, url(), "C1001", listener);
        // The sign-in is sent by the constructor itself, with no further call on api, so it is the
        // first request taken.
        RecordedRequest sign = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(sign.getBody().readUtf8().contains("action=signin"));
        // The product version from the sign-in answer is stored per customer. The answer is
        // handled asynchronously, so the test polls until that store is written.
        assertTrue(waitFor(() -> CustomerApi.getCustomerProductVersion(context, "C1001") != null));
        assertEquals("2.1", CustomerApi.getCustomerProductVersion(context, "C1001"));

        api.getPromotionReport("P1001", "2026-12-16");
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        assertTrue(body.contains("action=getPromotionReport") && body.contains("PromotionID=P1001")
                && body.contains("Date=2026-12-16") && body.contains("MAC="));
        assertTrue(waitFor(() -> results.size() >= 1));
        Response res = (Response) results.get(0);
        // A 0000 answer is expected to become flag 1, with the answer's JSON object available as
        // res.data.
        assertEquals(1, res.flag);
        assertEquals(3, ((JSONObject) res.data).optInt("Members"));

        // a sign record from today: no second sign-in
        new CustomerApi(context, url(), "C1001", listener);
        // Waiting one second and seeing no request proves that the second constructor skipped the
        // sign-in.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void aStaleSignRecordSignsInAgain() throws Exception {
        // A record whose UpdateTime is two days old (2 × 86,400,000 ms) must count as stale, so
        // the constructor signs in again.
        FileServer.getInstance(context).saveCustomerSignInfo("C1002",
                new CustomerSignInfo(new JSONObject().put("UpdateTime", System.currentTimeMillis() - 2 * 86400000L)));
        server.enqueue(new MockResponse().setBody("{\"flag\":\"0000\",\"ProductVersion\":\"3.0\"}"));
        new CustomerApi(context, url() + "/JoinMemberPromotion.ashx", "C1002", listener);
        RecordedRequest sign = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(sign.getBody().readUtf8().contains("CustomerID=C1002"));
        // The URL passed in is used as given, so the sign-in goes to that exact path.
        assertEquals("/JoinMemberPromotion.ashx", sign.getRequestUrl().encodedPath());
    }

    @Test
    public void failureAndNonJsonAnswers() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"flag\":\"9999\",\"failInfo\":\"推广活动不存在\"}"));
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        // An empty CustomerID must send no sign-in. The first queued answer is consumed by the
        // report call, and the final count allows exactly two requests.
        CustomerApi api = new CustomerApi(context, url(), "", listener);
        api.getPromotionReport("X", "2026-12-16");
        assertTrue(waitFor(() -> results.size() >= 1));
        Response res = (Response) results.get(0);
        // A 9999 answer gives flag 0, with failInfo as errorMsg and errorCode 9000.
        assertEquals(0, res.flag);
        assertEquals("推广活动不存在", res.errorMsg);
        assertEquals("9000", res.errorCode);

        api.getPromotionReport("P1001", "2026-12-16");
        assertTrue(waitFor(() -> results.size() >= 2));
        // A non-JSON body reaches onError with the format message instead of producing a Response.
        assertEquals("返回数据格式有误!", results.get(1));
        assertEquals(0, server.getRequestCount() - 2);
    }

    @Test
    public void customerInfoWithoutPromotionInfoGivesZeros() throws Exception {
        // Without PromotionInfo in the JSON, the promotion info still exists, with zero total and
        // zero profit. getBaseOrders gives null for an empty object and one entry once userNum is
        // present.
        CustomerInfo info = new CustomerInfo(new JSONObject("{\"userNum\":\"C1\",\"money\":\"5.00\"}"));
        assertEquals("5.00", info.getMoney());
        assertEquals(0, info.getPromotionInfo().getTotal());
        assertEquals(0.0, info.getPromotionInfo().getProfit(), 0);
        assertNull(CustomerInfo.getBaseOrders(new JSONObject()));
        assertEquals(1, CustomerInfo.getBaseOrders(new JSONObject("{\"userNum\":\"C1\"}")).size());
    }
}
