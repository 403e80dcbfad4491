/*
 * Registration step that takes a mobile number and, for non-DV devices, an activation or device
 * code, then decides where registration goes next. When dType is "0", the code field is hidden,
 * and the number is sent with the POSSerial extra straight to RegistActivity. For any other dType,
 * a background task checks the inputs and sends them to the server. On success the returned Pos is
 * parsed, PluginManager syncs the driver plugins for its model through mUpdateListener, and the
 * listener calls toRegstNext. In toRegstNext, pos type "5" goes to RegistActivity and any other
 * type goes to RegistReadSwiperActivity. The code field can also be filled from a QR scan.
 */
package com.teltalio.customer.regist;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.R;
import com.teltalio.customer.permission.RequestPermissionProcess;
import com.teltalio.customer.permission.type.FragmentPermissionController;
import com.teltalio.customer.weixinpayment.MipcaActivityCapture;
import com.teltalio.model.Pos;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;
import com.teltalio.plugin.Plugin;
import com.teltalio.plugin.PluginManager;
import com.teltalio.plugin.UpdateListener;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegistCheckDCodeActivity extends ProcessBaseActivity implements OnClickListener {
    private EditText etMobilePhone, etJiHuoCode;
    private ImageView imgDelPho, imgDelJhuo, ivScan;
    private Button btnNext;
    private static final String TAG = "RegistCheckDCodeActivity";
    private String dType;
    private String POSSerial;
    public static final String DTYPE_DV = "0";//DV设备
    public static final String DTYPE_NODV = "1";//非DV设备

    /**
     * Stores cls under "targetClass" and copies the bundle's extras only when the bundle is
     * non-null and non-empty. initView reads dType and POSSerial from these extras, so callers
     * that want the DV path pass them here.
     */
    public static void lanuch(Context context, Class cls, Bundle bundle) {
        Intent intent = new Intent(context, RegistCheckDCodeActivity.class);
        intent.putExtra("targetClass", cls);
        if (bundle != null && bundle.size() > 0) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Starts the activity with no extras, so dType is null and the activation-code path is used.
     */
    public static void lanuch(Context context) {
        Intent intent = new Intent(context, RegistCheckDCodeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initView();
    }

    private void initView() {
        setCenter("商户注册");
        setLeft(R.drawable.icon_arrow_left);
        etMobilePhone = (EditText) findViewById(R.id.regist_eidt_phone);
        etJiHuoCode = (EditText) findViewById(R.id.regist_eidt_jihuo);
        btnNext = (Button) findViewById(R.id.regist_bt_next);
        imgDelPho = (ImageView) findViewById(R.id.regist_img_phone_del);
        imgDelJhuo = (ImageView) findViewById(R.id.regist_img_jihuo_del);
        ivScan = (ImageView) findViewById(R.id.regist_img_jihuo_scan);

        // Only dType "0" hides the code field and reads POSSerial; any other value, including a
        // missing extra, keeps the field visible and leaves POSSerial null.
        Intent it = getIntent();
        dType = it.getStringExtra("dType");
        if (DTYPE_DV.equals(dType)) {
            etJiHuoCode.setVisibility(View.GONE);
            POSSerial = it.getStringExtra("POSSerial");
        }

        btnNext.setOnClickListener(this);
        imgDelPho.setOnClickListener(this);
        imgDelJhuo.setOnClickListener(this);
        ivScan.setOnClickListener(this);

        // Shows the clear icon only while the field holds text; the code field below uses the same
        // pattern with its own icon.
        etMobilePhone.addTextChangedListener(new TextWatcher() {
            // sequence:内容
            // start:开始下标,最初始为0，一个全选内容，然后每个字增加1
            // before:被替换文本的长度，就是被选中的部分，然后替换成txt的内容
            // count:增加的内容的长度，如果是改动的，就是被选中的长度；如果是新增的就是1
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // start:开始位置
            // count:被改变的内容的长度，，如果是改动的，就是被选中的长度；如果是新增的就是0
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = etMobilePhone.getText().toString();
                if (StringUtil.isEmpty(str)) {
                    imgDelPho.setVisibility(View.GONE);
                } else {
                    imgDelPho.setVisibility(View.VISIBLE);
                }
            }
        });

        etJiHuoCode.addTextChangedListener(new TextWatcher() {
            // sequence:内容
            // start:开始下标,最初始为0，一个全选内容，然后每个字增加1
            // before:被替换文本的长度，就是被选中的部分，然后替换成txt的内容
            // count:增加的内容的长度，如果是改动的，就是被选中的长度；如果是新增的就是1
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // start:开始位置
            // count:被改变的内容的长度，，如果是改动的，就是被选中的长度；如果是新增的就是0
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = etJiHuoCode.getText().toString();
                if (StringUtil.isEmpty(str)) {
                    imgDelJhuo.setVisibility(View.GONE);
                } else {
                    imgDelJhuo.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_bt_next:
                // The DV path checks the number locally and passes POSSerial as the code to
                // RegistActivity without any server call.
                if(DTYPE_DV.equals(dType)){
                    String mobilePhone = etMobilePhone.getText().toString();
                    if (StringUtil.isEmpty(mobilePhone)) {
                        showMsg("请输入手机号码");
                    }
                    if (!StringUtil.isPhoneNumber(mobilePhone)) {
                        showMsg("请输入正确的手机号码");
                    } else {//设置完成
                        setfinish(mobilePhone, POSSerial);
                    }
                }else{
                    getCustomers();//验证激活码和手机号
                }
                break;

            case R.id.regist_img_phone_del://删除电话
                etMobilePhone.setText("");
                break;

            case R.id.regist_img_jihuo_scan://扫描
                // Without camera permission, this reports GO_SETTING through onCheckResult instead
                // of opening the scanner; request code 1 matches the check in onActivityResult.
                if (!RequestPermissionProcess.getInstance(this).checkPermission(Manifest.permission.CAMERA)) {
                    onCheckResult(FragmentPermissionController.GO_SETTING, Manifest.permission.CAMERA);
                } else {
                    MipcaActivityCapture.launch(this, 1);
                }
                break;

            case R.id.regist_img_jihuo_del://删除激活码
                etJiHuoCode.setText("");
                break;

            default:
                break;
        }
    }


    /**
     * Built on the first tap and reused on later taps; mobilePhone and dCodeString are filled in
     * doInBack and read again by toRegstNext and setfinish.
     */
    CustomerAsyncTask checkCodeTask;
    String mobilePhone, dCodeString;

    /**
     * Runs the input checks and the server call off the UI thread, then shows the outcome and, on
     * success, starts the driver sync through parsJson.
     */
    private void getCustomers() {
        if (checkCodeTask == null) {
            checkCodeTask = new CustomerAsyncTask(this) {
                // Set by doInBack, either from the server call or, on a PayException, to a
                // Response with flag 0 that carries the message onPosExcute shows.
                Response res = null;


                @Override
                public void onPrepare() {
                    super.onPrepare();
                    setMessage("正在验证激活码或设备号，请稍等...");
                }

                @Override
                public void doInBack() {
                    try {
                        // Each failed check throws a PayException, which the catch below turns
                        // into a Response with flag 0 and the message, so every input error
                        // reaches onPosExcute the same way.
                        mobilePhone = etMobilePhone.getText().toString();
                        dCodeString = etJiHuoCode.getText().toString().trim();

                        if (StringUtil.isEmpty(mobilePhone)) {
                            throw new PayException("请输入手机号码");
                        }
                        if (!StringUtil.isPhoneNumber(mobilePhone)) {
                            throw new PayException("请输入正确的手机号码");
                        }
                        if (StringUtil.isEmpty(dCodeString)) {
                            throw new PayException("请输入激活码或设备码");
                        }
                        // Accepts one or more hex digits in either case; for example, "ab12F"
                        // passes and "AB-12" fails.
                        Pattern p = Pattern.compile("^[0-9a-fA-F]+$");
                        Matcher m = p.matcher(dCodeString);
                        if (!m.matches()) {
                            throw new PayException("请输入正确激活码0到9、A到F");
                        }
                        res = PayInterface.CheckActCode(RegistCheckDCodeActivity.this, BaseApplication.baseUrl,
                                mobilePhone, dCodeString);
                    } catch (PayException e) {
                        e.printStackTrace();
                        res = new Response();
                        res.flag = 0;
                        res.errorMsg = e.getMessage();
                    }
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    // A flag of 0 means failure; any other flag is treated as success, and
                    // res.data is cast to JSONObject.
                    if (res.flag == 0) {
                        RegistCheckDCodeActivity.this.showMsg(res.errorMsg);
                    } else {
                        RegistCheckDCodeActivity.this.showMsg("验证成功");
                        JSONObject jsonObject = (JSONObject) res.data;
                        RegistCheckDCodeActivity.this.parsJson(jsonObject);
                    }
                }
            };

            checkCodeTask.setTag(getString(R.string.mall_text_loading_up));

        }

        checkCodeTask.excute();
    }

    /**
     * 解析数据
     *
     * @param jsonObject
     */
    protected void parsJson(JSONObject jsonObject) {
        // When parsing yields null, nothing further happens, so no plugin sync runs and no next
        // screen opens.
        mPos = Pos.parse(jsonObject);
        if (mPos != null) {
            asyncPliginInfo(mPos.getModel());
        }
    }


    /**
     * 成功之后的下一步
     */
    private void toRegstNext(Pos mPos) {
        // Pos type "5" skips the swiper step and passes the checked code to RegistActivity as
        // POSSerial; every other type sends the Pos and number on to RegistReadSwiperActivity.
        if("5".equals(mPos.getPosType())){
            setfinish(mobilePhone,dCodeString);
        }else{
            Intent intent = new Intent(this, RegistReadSwiperActivity.class);
            intent.putExtra("pos", mPos);
            intent.putExtra("phoneNum", mobilePhone);
            startActivity(intent);
        }
    }


    private PluginManager pm;
    private String deviceModel;
    private Pos mPos = null;
    /**
     * Receives PluginManager callbacks during the driver sync for deviceModel; index counts the
     * plugins started so that progress messages can number them.
     */
    private UpdateListener mUpdateListener = new UpdateListener() {

        private int index;

        private long fileSize;

        @Override
        public void onStartUpdatInfo(String device) {

            showProgress("正在同步驱动信息");
        }

        @Override
        public void onStartDownload(String device, int count) {

            // A count of 0 means nothing needs updating, so the flow moves to the next step at
            // once.
            if (count > 0) {
                showProgress("共" + count + "个驱动需要更新");
            } else {
                cancelProgress();
                toRegstNext(mPos);
            }
        }

        @Override
        public void onStartDownloadPlugin(String device, Plugin mPlugin, long fileSize) {
            // Keeps the total size so onDownloading can turn the bytes received into a percentage.
            this.fileSize = fileSize;
            index++;
            RegistCheckDCodeActivity.this.showProgress("正在更新本地所需驱动");
            LogUtil.log(TAG, "开始更新第" + index + "个本地驱动");
        }

        @Override
        public void onDownloading(String device, Plugin mPlugin, long downloadSize) {

            // Percent stays 0 when the size is zero, which avoids dividing by zero; for example,
            // 512 of 2048 bytes gives (512/2048)*100 = 25.
            int percent = 0;
            if (fileSize > 0) {
                percent = (int) (((double) downloadSize / fileSize) * 100);
            }
            RegistCheckDCodeActivity.this.showProgress("正在更新第" + index + "个本地驱动" + "  " + percent + "%");
        }

        @Override
        public void onDownloadCompelete(String device, Plugin mPlugin) {
            RegistCheckDCodeActivity.this.showMsg("第" + index + "驱动更新完成!");
        }

        @Override
        public void onDownloadError(String device, Plugin mPlugin, String errorMsg) {
            // Only updates the message and does not call toRegstNext; in the shown code, the next
            // step comes from onAllDownloadCompelete or onError.
            RegistCheckDCodeActivity.this.showProgress("更新第" + index + "驱动失败!" + errorMsg);
        }

        @Override
        public void onAllDownloadCompelete(String device) {
            RegistCheckDCodeActivity.this.cancelProgress();
            RegistCheckDCodeActivity.this.showMsg("所有驱动更新完成");
            toRegstNext(mPos);
        }

        @Override
        public String[] getKeys() {
            // Returns the model recorded by asyncPliginInfo as this listener's single key.
            return new String[]{deviceModel};
        }

        @Override
        public void onError(String device, String errorMsg) {
            // A sync error still moves on to the next step, so registration continues even when
            // driver info could not be synced.
            RegistCheckDCodeActivity.this.cancelProgress();
            toRegstNext(mPos);
        }
    };

    /**
     * <pre>
     * 此方法是开始设备驱动加载
     * </pre>
     */
    private void asyncPliginInfo(String device) {
        // deviceModel is set before the listener is registered, because getKeys reads it;
        // onDestroy unregisters the listener.
        this.deviceModel = device;
        pm = PluginManager.getInstance(this);
        pm.setUrl(BaseApplication.serverIP);
        pm.registListener(mUpdateListener);
        pm.updatePlugin(device);
    }


    /**
     * dCodeStr is sent under the "POSSerial" key whether it holds a POS serial (DV path) or the
     * checked activation code (pos type "5").
     */
    void setfinish(String mobilePh, String dCodeStr) {
        Intent intent = new Intent(this, RegistActivity.class);
        intent.putExtra("phoneNum", mobilePh);
        intent.putExtra("POSSerial", dCodeStr);
        startActivity(intent);
    }


    /**
     * 获取二维码的回掉
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 二维码扫描的返回结果
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Only request 1 with RESULT_OK is handled; an empty scan result leaves the code field
            // unchanged.
            String str = data.getStringExtra("ScanCode");
            if (!StringUtil.isEmpty(str)) {
                subScanCode(str);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes the text between the last '/' before the first ".aspx" and that ".aspx". For example,
     * "a/b/ABC123.aspx?c=d/e" gives "ABC123".
     */
    private void subScanCode(String str) {
        // Strings that lack ".aspx" or any '/' leave the code field unchanged.
        if (str.contains(".aspx") && str.contains("/")) {
            int end = str.indexOf(".aspx");
            int head = 0;
            for (int i = 0; i < end; i++) {
                if (str.charAt(i) == '/') {
                    head = i;
                }
            }
            etJiHuoCode.setText(str.substring(head + 1, end));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pm is set only after asyncPliginInfo has run, hence the null check before unregistering.
        if (pm != null) {
            pm.unRegistListener(mUpdateListener);
        }
    }

}
