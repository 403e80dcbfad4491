/*
 * Serializable merchant-account record. It is built from one JSON object of a merchant list, or
 * created empty and filled through its setters. Instances travel between activities inside Intent
 * extras, as LoginSelectCustomerActivity does with its list.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商户账户
 */
public class Customer implements Serializable {
    /**
     * Field names match the JSON keys read in the JSON constructor.
     */
    private String CustomerID;
    private String CustomerName;
    private String BalanceMoney;
    private String IDs;
    private String Status;

    public Customer() {
    }

    /**
     * optString turns each missing field into an empty string, whereas the no-argument constructor
     * leaves every field null.
     */
    public Customer(JSONObject object) {
        CustomerID = object.optString("CustomerID");
        CustomerName = object.optString("CustomerName");
        BalanceMoney = object.optString("BalanceMoney");
        IDs = object.optString("IDs");
        Status = object.optString("Status");
    }

    public String getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(String customerID) {
        CustomerID = customerID;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getBalanceMoney() {
        return BalanceMoney;
    }

    public String getIDs() {
        return IDs;
    }

    public String getStatus() {
        return Status;
    }
}
