/*
 * Holds one customer record parsed from a JSON object, keeping each value as the raw string read
 * from the key with the same name, plus a nested promotion object. The JSONObject constructor
 * fills the fields in one pass. The getters and setters then read or overwrite single fields
 * without validation. toString prints most fields for logging, and getBaseOrders wraps one parsed
 * record in a list for callers that work with lists.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomerInfo implements Serializable {
     /**
      * Each string field is filled from the JSON key with exactly the same spelling and case, for
      * example "ResginTime" feeds ResginTime and "ActiveStatu" feeds ActiveStatu. Values stay as
      * text, so amounts such as money and BusinessAreaMoney are never turned into numbers here.
      */
     private String userNum;
     private String userName;
     private String userId;
     private String userStatus;
     private String ActiveStatu;
     private String money;
     private String Email;

     private String CanBindWX;
     private String PromotionID;
     private String IsOpenMall;
     private String BusinessAreaID;
     private String ResginTime;
     private String flowid;
     private String failInfo;
     private String msgCode;
     private String SNID;
     private String Type;
     private String PosType;
     private String DeviceModel;
     private String AccountID;
     private String IsPromotion;
     private String BusinessAreaMoney;

     private String YuEBaoAccountID;
     //商家券信息
     private PromotionInfo mPromotionInfo;

     /**
      * May return null when the constructor received a null object and no setter has run since.
      */
     public PromotionInfo getPromotionInfo() {
          return mPromotionInfo;
     }

     public void setPromotionInfo(PromotionInfo promotionInfo) {
          mPromotionInfo = promotionInfo;
     }

     public void setBusinessAreaMoney(String businessAreaMoney) {
          BusinessAreaMoney = businessAreaMoney;
     }

     public String getBusinessAreaMoney() {
          return BusinessAreaMoney;
     }

     /**
      * Setters overwrite one field after parsing. They do no trimming, format checking or null
      * handling, so whatever is passed is returned unchanged by the matching getter.
      */
     public void setUserNum(String userNum) {
          this.userNum = userNum;
     }

     public void setUserName(String userName) {
          this.userName = userName;
     }

     public void setUserId(String userId) {
          this.userId = userId;
     }

     public void setUserStatus(String userStatus) {
          this.userStatus = userStatus;
     }

     public void setActiveStatu(String activeStatu) {
          ActiveStatu = activeStatu;
     }

     public void setMoney(String money) {
          this.money = money;
     }

     public void setEmail(String email) {
          Email = email;
     }

     public void setSNID(String SNID) {
          this.SNID = SNID;
     }

     public void setType(String type) {
          Type = type;
     }

     public void setPosType(String posType) {
          PosType = posType;
     }

     public void setDeviceModel(String deviceModel) {
          DeviceModel = deviceModel;
     }

     public void setAccountID(String accountID) {
          AccountID = accountID;
     }

     public void setIsPromotion(String isPromotion) {
          IsPromotion = isPromotion;
     }

     public void setCanBindWX(String canBindWX) {
          CanBindWX = canBindWX;
     }

     public void setPromotionID(String promotionID) {
          PromotionID = promotionID;
     }

     public void setIsOpenMall(String isOpenMall) {
          IsOpenMall = isOpenMall;
     }

     public void setBusinessAreaID(String businessAreaID) {
          BusinessAreaID = businessAreaID;
     }

     public void setResginTime(String resginTime) {
          ResginTime = resginTime;
     }

     public void setFlowid(String flowid) {
          this.flowid = flowid;
     }

     public void setFailInfo(String failInfo) {
          this.failInfo = failInfo;
     }

     public void setMsgCode(String msgCode) {
          this.msgCode = msgCode;
     }

     /**
      * Getters return the stored text as is. That can be "" for a key missing from the JSON, or
      * null when the constructor got a null object.
      */
     public String getUserNum() {
          return userNum;
     }

     public String getUserName() {
          return userName;
     }

     public String getUserId() {
          return userId;
     }

     public String getUserStatus() {
          return userStatus;
     }

     public String getActiveStatu() {
          return ActiveStatu;
     }

     public String getMoney() {
          return money;
     }

     public String getEmail() {
          return Email;
     }

     public String getSNID() {
          return SNID;
     }

     public String getType() {
          return Type;
     }

     public String getPosType() {
          return PosType;
     }

     public String getDeviceModel() {
          return DeviceModel;
     }

     public String getAccountID() {
          return AccountID;
     }

     public String getIsPromotion() {
          return IsPromotion;
     }

     public String getCanBindWX() {
          return CanBindWX;
     }

     public String getPromotionID() {
          return PromotionID;
     }

     public String getIsOpenMall() {
          return IsOpenMall;
     }

     public String getBusinessAreaID() {
          return BusinessAreaID;
     }

     public String getResginTime() {
          return ResginTime;
     }

     public String getFlowid() {
          return flowid;
     }

     public String getFailInfo() {
          return failInfo;
     }

     public String getMsgCode() {
          return msgCode;
     }

     public void setYuEBaoAccountID(String yuEBaoAccountID) {
          YuEBaoAccountID = yuEBaoAccountID;
     }

     public String getYuEBaoAccountID() {
          return YuEBaoAccountID;
     }

     /**
      * With a null object, every field keeps its default of null. Otherwise optString returns ""
      * for an absent key, so a response without "Email" leaves Email equal to "" rather than null.
      * Code that checks for missing data therefore has to test for empty strings as well as null.
      */
     public CustomerInfo(JSONObject object) {
          if (object != null) {
               userNum = object.optString("userNum");
               userName = object.optString("userName");
               userId = object.optString("userId");
               userStatus = object.optString("userStatus");
               ActiveStatu = object.optString("ActiveStatu");
               money = object.optString("money");
               Email = object.optString("Email");
               SNID = object.optString("SNID");
               Type = object.optString("Type");
               PosType = object.optString("PosType");
               DeviceModel = object.optString("DeviceModel");
               AccountID = object.optString("AccountID");
               IsPromotion = object.optString("IsPromotion");
               CanBindWX = object.optString("CanBindWX");
               PromotionID = object.optString("PromotionID");
               IsOpenMall = object.optString("IsOpenMall");
               BusinessAreaID = object.optString("BusinessAreaID");
               ResginTime = object.optString("ResginTime");
               flowid = object.optString("flowid");
               failInfo = object.optString("failInfo");
               msgCode = object.optString("msgCode");
               BusinessAreaMoney = object.optString("BusinessAreaMoney");
               YuEBaoAccountID = object.optString("YuEBaoAccountID");

               // optJSONObject returns null when "PromotionInfo" is absent or is not an object.
               // That null goes straight to the PromotionInfo constructor, so a PromotionInfo
               // instance is created for every non-null outer object, whether or not the key
               // exists.
               mPromotionInfo = new PromotionInfo(object.optJSONObject("PromotionInfo"));
          }
     }

     /**
      * Prints the fields mostly in declaration order but leaves out YuEBaoAccountID and the nested
      * promotion info, so neither appears in log output built from this string.
      */
     @Override
     public String toString() {
          return "CustomerInfo{" +
                  "userNum='" + userNum + '\'' +
                  ", userName='" + userName + '\'' +
                  ", userId='" + userId + '\'' +
                  ", userStatus='" + userStatus + '\'' +
                  ", ActiveStatu='" + ActiveStatu + '\'' +
                  ", money='" + money + '\'' +
                  ", Email='" + Email + '\'' +
                  ", CanBindWX='" + CanBindWX + '\'' +
                  ", PromotionID='" + PromotionID + '\'' +
                  ", IsOpenMall='" + IsOpenMall + '\'' +
                  ", BusinessAreaID='" + BusinessAreaID + '\'' +
                  ", ResginTime='" + ResginTime + '\'' +
                  ", flowid='" + flowid + '\'' +
                  ", failInfo='" + failInfo + '\'' +
                  ", msgCode='" + msgCode + '\'' +
                  ", SNID='" + SNID + '\'' +
                  ", Type='" + Type + '\'' +
                  ", PosType='" + PosType + '\'' +
                  ", DeviceModel='" + DeviceModel + '\'' +
                  ", AccountID='" + AccountID + '\'' +
                  ", IsPromotion='" + IsPromotion + '\'' +
                  ", BusinessAreaMoney='" + BusinessAreaMoney + '\'' +
                  '}';
     }

     /**
      * Returns null, not an empty list, when result is null or has no keys (length() == 0).
      * Otherwise it returns a list with exactly one CustomerInfo parsed from the whole object. For
      * example, {"userId":"7"} gives a one-element list whose getUserId() is "7" and whose other
      * string fields are "". Callers must check for null before iterating.
      */
     public static List<CustomerInfo> getBaseOrders(JSONObject result) {
          if (result != null && result.length() > 0) {
               List<CustomerInfo> orders = new ArrayList<CustomerInfo>();
               CustomerInfo order = new CustomerInfo(result);
               orders.add(order);
               return orders;
          }
          return null;
     }
}
