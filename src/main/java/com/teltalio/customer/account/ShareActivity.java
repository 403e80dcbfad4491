/*
 * Shows the logged-in customer's promotion screen: a QR code for a personal share link, the number
 * of referred members and the profit earned, and two buttons that pass the link and a saved QR
 * image to ShareModelActivity for WeChat sharing. onCreate binds the views and starts an async
 * request for the customer's official-account info. On success, parsJson stores the app ID and key
 * and calls init, which picks a file path, builds the link and QR through setBitmap, and fills in
 * the statistics. The link, the path and the app ID are fields that onClick reads later, so
 * sharing only has content after that response. messageShare builds an SMS text from the system
 * config's download URLs.
 */
package com.teltalio.customer.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.R;
import com.teltalio.customer.permission.BaseRequestPermissionActivity;
import com.teltalio.model.SystermConfig;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.util.BMapUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.QRCUtil;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

public class ShareActivity extends BaseRequestPermissionActivity implements View.OnClickListener {

    private static final String TAG = "ShareActivity";

    private TextView profile_text;
    private TextView promotion_member;
    private TextView promotion_profit;
    private ImageView iv_qr;
    /**
     * Side length in pixels of the generated QR code; initView replaces the 720 default with the
     * screen width.
     */
    private int w = 720;
    private Bitmap bm = null;
    private static String QRName = "shareQR.png";
    /**
     * Static, so the path is kept across instances; it stays empty until init runs, and an earlier
     * click passes an empty image path.
     */
    private static String bmFilePath = "";
    private String selfPromotionID = null;
    private Bitmap mBitmap = null;
    /**
     * Filled once by packPromotionString and reused for later SMS shares.
     */
    private String promotionString = "";
    private String shareUrl= "";
    private String androidUrl, iosUrl;
    private String dataKey =null;
    private String WXAppID = null;
    private String WXAppKey = null;



	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        profile_text = (TextView) findViewById(R.id.profile_text);
        dataKey = StringUtil.getHexString(8);
        initView();
        getWXInfo();
    }
    private void initView(){
        setCenter("我要推广");
        setLeft(R.drawable.icon_arrow_left);
        iv_qr = (ImageView) findViewById(R.id.profile_qr);
        w = Config._ScreenWidth;
        promotion_member = (TextView) findViewById(R.id.promotion_member);
        promotion_profit = (TextView) findViewById(R.id.promotion_profit);
        findViewById(R.id.share_friends).setOnClickListener(this);
        findViewById(R.id.share_circle).setOnClickListener(this);

    }

    /**
     * Runs only from parsJson, after the account response; without a promotion ID the screen
     * closes before any file path or QR is made.
     */
    protected void init() {
        selfPromotionID = BaseApplication.getLoginUser().getPromotionID();
        if (StringUtil.isEmpty(selfPromotionID)){
            showToast("未获取到推广人号码");
            finish();
            return;
        }
        // Uses shareQR.png on external storage when it is mounted, otherwise in the app's internal
        // files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            bmFilePath = Environment.getExternalStorageDirectory() + "/"
                    + QRName;
        } else {
            bmFilePath =this.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + QRName;
        }
        setBitmap();
        // A positive total shows as a count such as "3人"; zero or less shows a grey encouragement
        // text.
        if(BaseApplication.getLoginUser().getPromotionInfo().getTotal()>0) {
            promotion_member.setTextColor(getResources().getColor(R.color.black_light));
            promotion_member.setText(BaseApplication.getLoginUser().getPromotionInfo().getTotal() + "人");
        }else {
            promotion_member.setTextColor(getResources().getColor(R.color.text_gray_hint));
            promotion_member.setText("好可惜，还没有好友喔!");
        }
        if (BaseApplication.getLoginUser().getPromotionInfo().getProfit()>0){
            promotion_profit.setTextColor(getResources().getColor(R.color.black_light));
            promotion_profit.setText("\u00A5"+BaseApplication.getLoginUser().getPromotionInfo().getProfit());
        }else {
            promotion_profit.setTextColor(getResources().getColor(R.color.text_gray_hint));
            promotion_profit.setText("加把劲，胜利就在前方!");
        }
    }

    private void setBitmap() {
        // WXAppID is null only before parsJson runs, so this skips the QR and link until the
        // account info has arrived.
        if (WXAppID != null){
            shareUrl=this.getString(R.string.share_url)+"/union/apppromotion.html?PromotionID="+BaseApplication.getLoginUser().getPromotionID()+"&BusinessAreaID="+ BaseApplication.getBusinessAreaID()+"&CustomerID="+ BaseApplication.getLoginUserCustromID();
            LogUtil.log(TAG ,"shareUrl;"+shareUrl+";WXAppID:"+WXAppID);
            // Square QR of w by w pixels, e.g. 720 by 720 on a 720-pixel-wide screen.
            bm = QRCUtil.CreateQRCCode(shareUrl, w, w);
            saveBtimap(bm);
            QRCUtil.rectRoundBitmap(this, bm, iv_qr, 10);
        }

    }
    /**
     * Scales the QR into one reused 180 by 180 RGB_565 bitmap and writes it to bmFilePath; a
     * 720-pixel QR is drawn at a quarter of its size per side. RGB_565 has no alpha, so the white
     * fill is the background.
     */
    private void saveBtimap(Bitmap bm) {
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(180, 180, Bitmap.Config.RGB_565);
        }
        mBitmap.eraseColor(0xffffffff);// 填充颜色
        Canvas mCanvas = new Canvas(mBitmap);
        mCanvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()),
                new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), null);
        BMapUtil.saveAsFile(mBitmap, bmFilePath);
    }

    @Override
    public void onClick(View v) {
        // Before the account response arrives, shareUrl is empty and the share gets no link.
        String shareText = "我的推广人号码:"+selfPromotionID;
    	switch(v.getId()){
        case  R.id.share_friends:
            //wechatShare0 微信好友
            ShareModelActivity.launch(this,shareText ,shareUrl,"wechatShare0","" ,bmFilePath,WXAppID,WXAppKey);
            break;
        case  R.id.share_circle:
            //share_circle 朋友圈
            ShareModelActivity.launch(this,shareText ,shareUrl,"wechatShare1","" ,bmFilePath,WXAppID,WXAppKey);
            break;
        }
    }
    /**
     * A null config returns "" without caching, so the next call tries again. The intro sentence
     * appears only when both URLs exist; with only an Android URL the text starts with a newline.
     */
    private String packPromotionString() {
        // 默认promotionString 为空的状态
        if (StringUtil.isEmpty(promotionString)) {
            SystermConfig sc = BaseApplication.onGetSystemConfig();
            if (sc == null ) {
                return "" ;
            }
            androidUrl=sc.getUrl();
            iosUrl=sc.getIosUrl();
            if (!StringUtil.isEmpty(androidUrl) && !StringUtil.isEmpty(iosUrl))
                promotionString += "下面是应用下载地址,请点击下载";
            if (!StringUtil.isEmpty(androidUrl))
                promotionString += "\n安卓版应用下载地址:" + androidUrl;
            if (!StringUtil.isEmpty(iosUrl))
                promotionString += "\n苹果版应用下载地址:" + iosUrl;
        }
        return promotionString;
    }
    public void messageShare() {
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        // The SMS body is the promotion ID line followed by the download text, which may be empty.
        sendIntent.putExtra("sms_body", "我的推广号：" + selfPromotionID + "\n" + packPromotionString());
        sendIntent.setType("vnd.android-dir/mms-sms");
        startActivity(sendIntent);
    }
    private CustomerAsyncTask task = null;
    private void getWXInfo(){
        // The task is created only on the first call; later calls run the existing instance again.
        if (task == null)
        	   try{
                 task = new CustomerAsyncTask(this){

                    Response res;
                    
					@Override
                    public void onPrepare() {
                        super.onPrepare();
                        showProgress("正在获取微信信息...");
                    }
                    
					@Override
                    public void doInBack() {

                      try {
                        // A PayException is turned into a FAIL response, so onPosExcute handles
                        // errors and success through the same res field.
                        res = new UnionApi(ShareActivity.this, BaseApplication.unionBaseUrl).getCustomerOfficialAccounts(
                                BaseApplication.getLoginUserCustromID());

                      } catch (PayException e) {
                        e.printStackTrace();
                        res = new Response();
                        res.flag = Response.FLAG.FAIL;
                        res.errorMessage = e.getMessage();
                      }
                    }
                    
					@Override
                    public void onPosExcute() {
                        super.onPosExcute();
                        cancelProgress();
                        // On failure only the message is shown; init never runs, so the QR stays
                        // blank and the shared link stays empty.
                        if (res.flag == Response.FLAG.FAIL) {
                            showMsg(res.errorMessage);
                        } else {
                        	JSONObject jsonObject = (JSONObject) res.data;
                            parsJson(jsonObject);
                        }
                    }
                };
              }catch(Exception e){
                  e.printStackTrace();
              }
        task.excute();
    }
    protected void parsJson(JSONObject jsonObject) {
        // optString gives "" for a missing key, so WXAppID is never null after this, and setBitmap
        // builds the QR even without an APPID.
        WXAppID = jsonObject.optString("APPID");
        WXAppKey = jsonObject.optString("APPKEY");
        init();
    }
}
