/*
 * Sends two form-encoded POSTs, sign-in and the promotion report, through a shared NetService, and
 * delivers their results on the Android main thread. The constructors normalize the endpoint into
 * baseUrl and create the service. When given a Context and a non-empty customer id, construction
 * also signs in, unless a sign record from today is already stored. Raw response strings are
 * parsed into Response objects, where flag 1 means success. Report results and JSON parse errors
 * go to the RequestListener.
 */
package com.teltalio.pay.rxjava;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.teltalio.model.CustomerSignInfo;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FileServer;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CustomerApi extends BaseRetrofit {

    /**
     * This field is static, so every constructor reassigns it for all instances.
     */
    protected static NetService service;
    private Context context;
    private String customerId = "";

    private static final String TAG = "CustomerApi";

    /**
     * 流水号
     */
    private String flowid = "";

    private static final String JSON_FLOWID = "flowid";
    private static final String JSON_UID = "ID";
    private static final String JSON_APP_VER = "version";

    /**
     * 返回结果接口
     */
    private RequestListener listener;


    /**
     * CustomerApi 构造方法
     */
    public CustomerApi(String url, String customerId, final RequestListener listener) {
        this.baseUrl = getUrl(url);
        this.customerId = customerId;
        this.listener = listener;
        // Each call passes baseUrl through @Url, so requests go to the normalized endpoint rather
        // than this builder base.
        service = getRetrofit("http://192.168.1.194:1800/JoinMemberPromotion.ashx").create(NetService.class);
    }

    public CustomerApi(Context context, String url, String customerId, final RequestListener listener) {
        this(url, customerId, listener);
        // The context has to be set before init, because the sign callback uses it to save the
        // record.
        this.context = context;
        if (!StringUtil.isEmpty(customerId)) {
            init(context, customerId);
        }
    }

    private void init(Context context, String customerId) {
        this.customerId = customerId;
        this.context = context;
        LogUtil.log("PAY", "customerId init....");
        /***
         *
         * 1、首先检查本地是否有商户当天的签到记录信息，有的不再进行签到。实际没有则进行签到。
         */
        CustomerSignInfo mCustomerSignInfo = FileServer.getInstance(context).getCustomerSignInfo(customerId);
        // DateUtils.isToday checks the stored update time, in milliseconds, against the current
        // local day.
        if (mCustomerSignInfo == null || !DateUtils.isToday(mCustomerSignInfo.getUpdateTime())) {// 没有签到记录，或记录不是当天的，则重新签到.
            sign();
        }
    }

    /**
     * A successful sign-in stores the data under customerId. On a failure flag nothing happens,
     * and the listener is only told about invalid JSON.
     */
    public void sign() {
        sign(new JhObserver<String>() {
            @Override
            public void onNext(String o) {
                Response response = parseSignResponse(o);
                if (response != null && response.flag == 1) {// 存储数据
                    // This cast holds because parseSignResponse always sets data to a JSONObject.
                    CustomerSignInfo cs = new CustomerSignInfo((JSONObject) response.data);
                    FileServer.getInstance(context).saveCustomerSignInfo(customerId, cs);
                }
            }
        });
    }

    /**
     * 获取在线活动统计
     *
     * @param PromotionID 活动ID。
     * @param Date        日期。
     */
    public void getPromotionReport(String PromotionID, String Date) {
        // These parameters are extended by publicParam, then copied and logged by getParams. The
        // listener must be non-null. Every response that parses reaches onCompelete, whatever its
        // flag.
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getPromotionReport");
        params.put("PromotionID", PromotionID);
        params.put("Date", Date);
        setSubscribe(service.getPromotionReport(baseUrl, getParams(publicParam(params))), new JhObserver<String>() {

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                listener.onError(throwable.getMessage());
            }

            @Override
            public void onNext(String o) {
                Response res = parseResponse(o);
                if (res != null) {
                    listener.onCompelete(res);
                }
            }
        });// 设置Subscribe;
    }

    Response parseSignResponse(String response) {
        Response res = parseResponse(response);
        if (res != null && res.flag == 1) {// 成功
            try {
                // On success, data is replaced by a fresh JSONObject built from the full body.
                JSONObject json = new JSONObject(response);
                res.data = json;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log(TAG, "返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * Returns null after telling the listener when the body is not valid JSON. Because "flag" is
     * checked after "msgCode", it wins when both are present. For example,
     * {"flag":"0000","msgCode":"2"} gives flag 1, while {"msgCode":"1002"} gives flag 0 with
     * errorCode "1002".
     */
    private Response parseResponse(String response) {
        Response res = new Response();
        try {
            JSONObject resultJson = new JSONObject(response);
            if (resultJson.has("msgCode")) {
                res.flag = "1001".equals(resultJson.optString("msgCode")) ? 1 : 0;
            }
            if (resultJson.has("flag")) {
                res.flag = "0000".equals(resultJson.optString("flag")) ? 1 : 0;
            }
            if (resultJson.has("failInfo")) {
                res.errorMsg = resultJson.optString("failInfo");
            }
            if (res.flag != 1) {
                res.errorCode = resultJson.optString("msgCode");
                // optString returns an empty string when msgCode is absent, which maps to the
                // fallback "9000".
                if (null == res.errorCode || res.errorCode.length() == 0) {
                    res.errorCode = "9000";
                }
            }
            if (resultJson.has(JSON_FLOWID)) {
                res.flowId = resultJson.optString(JSON_FLOWID);
            }
            if (resultJson.has("ProductVersion")) {
                res.productVersion = resultJson.optString("ProductVersion");
            }
            res.data = resultJson;
        } catch (JSONException e) {
            LogUtil.log(TAG, "返回数据格式有误!" + response);
            listener.onError("返回数据格式有误!");
            return null;
        }
        return res;
    }

    /**
     * 从本地查询对应的商户的产品版本号
     */
    public static String getCustomerProductVersion(Context context, String CustomerID) {
        // Reads only the locally stored record, with no network call. Returns null when no record
        // exists.
        CustomerSignInfo info = FileServer.getInstance(context).getCustomerSignInfo(CustomerID);
        return info != null ? info.getProductVer() : null;
    }

    /***
     * 签到，并设置订阅
     */
    public void sign(Observer<String> observer) {
        // Sign-in sends only CustomerID and action. publicParam is not applied here.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("CustomerID", customerId);
        params.put("action", "signin");// 返回签名信息
        setSubscribe(service.sign(baseUrl, getParams(params)), observer);
    }

    /***
     * 设置Subscribe.
     */
    public static <T> void setSubscribe(Observable<T> observable, Observer<T> observer) {
        // Observer callbacks run on the main thread, so they may update UI directly.
        observable.subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())// UI线程中进行回调.
                .subscribe(observer);
    }

    /***
     * 公共的参数.
     */
    public Map<String, String> publicParam(Map<String, String> params) {
        // A non-null map is changed in place, and the same map is returned.
        if (params == null)
            params = new HashMap<String, String>();
        params.put("flowId", generateFlowID());
        params.put("MAC", getMac());
        params.put("Version", "4.0");
        lastDealParam(params);
        return params;
    }

    private void lastDealParam(Map<String, String> params) {
        // Without a context, LastTimeDeal is simply left out.
        if (context != null) {// 如果不为空才去做后面的操作
            String lasDealData = FileServer.getInstance(context).usedLastDealData();
            if (!TextUtils.isEmpty(lasDealData)) {
                params.put("LastTimeDeal", lasDealData);
            }
        }

    }

    private String getMac() {
        return "ceshimac";
    }

    private String generateFlowID() {
        Date date = new Date();// 时间戳
        // The flow id is the current epoch milliseconds as text, such as "1500000000000". It is
        // also kept in flowid.
        flowid = date.getTime() + "";
        return flowid;
    }
}
