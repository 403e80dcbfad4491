/*
 * Turns a login reply's JSON text into a holder of customer fields. The constructor parses every
 * field at once and keeps the raw text in responseData. Getters return the stored strings, and a
 * few setters let callers overwrite the name, status, P2P account, balance, ids and the attached
 * Customer afterwards.
 */
package com.teltalio.customer.login;

import com.teltalio.customer.enty.Customer;
import com.teltalio.customer.enty.PromotionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录应答；responseData 保存应答的原始 JSON
 */
public class ResponseLogin {
    public String responseData;
    private String customerID, customerName, status, activeStatus, promotionID, businessAreaID;
    private String isPromotion, isOpenMall, p2pAccountID, balance, ids;
    private PromotionInfo promotionInfo;
    private Customer customer;

    /**
     * Throws JSONException only when the text is not a JSON object. optString turns any missing
     * key into an empty string, so getters return "" rather than null for absent fields. ids and
     * customer are not read from the JSON and stay null until their setters run.
     */
    public ResponseLogin(String json) throws JSONException {
        responseData = json;
        JSONObject o = new JSONObject(json);
        customerID = o.optString("CustomerID");
        customerName = o.optString("CustomerName");
        status = o.optString("status");
        activeStatus = o.optString("ActiveStatus");
        promotionID = o.optString("PromotionID");
        businessAreaID = o.optString("BusinessAreaID");
        isPromotion = o.optString("IsPromotion");
        isOpenMall = o.optString("IsOpenMall");
        p2pAccountID = o.optString("P2PAccountID");
        balance = o.optString("Balance");
        // optJSONObject yields null when PromotionInfo is absent or is not an object, and that
        // null is passed straight to the PromotionInfo constructor.
        promotionInfo = new PromotionInfo(o.optJSONObject("PromotionInfo"));
    }

    public String getCustomerID() {
        return customerID;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getActiveStatus() {
        return activeStatus;
    }

    public String getPromotionID() {
        return promotionID;
    }

    public String getBusinessAreaID() {
        return businessAreaID;
    }

    public String getIsPromotion() {
        return isPromotion;
    }

    /**
     * Only the exact string "1" counts as open; "0", "", "true" or a missing key all give false.
     */
    public boolean isOpenMall() {
        return "1".equals(isOpenMall);
    }

    public String getP2PAccountID() {
        return p2pAccountID;
    }

    public void setP2PAccountID(String p2pAccountID) {
        this.p2pAccountID = p2pAccountID;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public PromotionInfo getPromotionInfo() {
        return promotionInfo;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
