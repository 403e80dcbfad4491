/*
 * Collects a phone number, looks up the customer accounts tied to it and hands the list to
 * LoginSelectCustomerActivity, along with the target class and extras this screen was launched
 * with. The input row, the next button and the register button are built in code and appended to
 * the views container in that order. Pressing next, or the keyboard's done action, validates the
 * number and asks CustomerBean for customers. This activity is the bean's listener, so onStart,
 * onCompelete and onError drive the progress dialog and the next step. A TextWatcher shows the
 * clear icon only while the field holds text.
 */
package com.teltalio.customer.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerBean;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.R;
import com.teltalio.customer.enty.Customer;
import com.teltalio.customer.regist.RegistCheckDCodeActivity;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends ProcessBaseActivity implements View.OnClickListener, BeanListener {


    private EditText etMobilePhone;
    private ImageView delView;
    private Button btnNext, btnRegist;
    private List<Customer> customers = null;
    private ViewGroup views;
    /**
     * Screen to open after login. It stays null when the activity is launched without it, and it
     * is forwarded unchanged.
     */
    private Class targetClass;
    private String mobilePhone;
    /**
     * All launch extras, including the targetClass entry itself, forwarded to the customer picker.
     */
    private Bundle params;
    /**
     * Built on the first valid lookup and reused for later ones.
     */
    private CustomerBean mCustomerBean = null;

    /**
     * params is attached only when it holds at least one entry. targetClass travels as a
     * Serializable extra, which Class is.
     */
    public static void lanuch(Context context, Class targetClass, Bundle params) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("targetClass", targetClass);

        if (params != null && params.size() > 0)
            intent.putExtras(params);
        context.startActivity(intent);
    }

    public static void lanuch(Context context, Class targetClass) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("targetClass", targetClass);
        context.startActivity(intent);
    }

    /**
     * Without a targetClass extra, onCreate leaves the field null.
     */
    public static void lanuch(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.hasExtra("targetClass"))
            targetClass = (Class) intent.getSerializableExtra("targetClass");
        // getExtras returns null when the intent carries no extras, as with the no-argument
        // lanuch.
        params=intent.getExtras();
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        setCenter("商户登录");
        setLeft(R.drawable.icon_arrow_left);
        views = (ViewGroup) this.findViewById(R.id.views);
        View view = getInputPhoneView();
        views.addView(view);

        View mLoginView = getLoginView();
        LinearLayout.LayoutParams mLoginViewParam = (LinearLayout.LayoutParams) mLoginView.getLayoutParams();
        // The top margin is half the button's height; for example, a 128 px tall button gets 64
        // px.
        mLoginViewParam.topMargin = mLoginViewParam.height / 2;
        views.addView(mLoginView);


        View mRegistView = getRegistView();
        LinearLayout.LayoutParams mRegistViewParam = (LinearLayout.LayoutParams) mRegistView.getLayoutParams();
        // The gap equals the register button's full height: with 1920 / 15 = 128, h grows to 192,
        // and so does the margin.
        mRegistViewParam.topMargin = mRegistViewParam.height;
        views.addView(mRegistView);
    }

    /**
     * 登陆按钮设置
     */
    private View getLoginView() {
        // Width is four fifths of the screen, for example 1080 * 4 / 5 = 864 px.
        int w = Config._ScreenWidth * 4 / 5;
        int h = Config._ScreenHeight / 14;

        btnNext = new Button(this);

        int textsize = 16;
        // Displays wider than 480 px get larger text and a shorter button, with the height set to
        // screen height / 15 instead of / 14.
        int with = getResources().getDisplayMetrics().widthPixels;
        LogUtil.log("with", "宽度：" + with);
        if (with > 480) {
            textsize = 18;
            h = Config._ScreenHeight / 15;
        }

        btnNext.setTextSize(textsize);
        btnNext.setTextColor(Color.WHITE);
        btnNext.setText("下一步");

        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(w, h);
        btnNext.setPadding(0, 0, 0, 0);
        btnNext.setGravity(Gravity.CENTER);
        btnNext.setLayoutParams(tipParams);
        btnNext.setBackgroundResource(R.drawable.bg_btn);
        btnNext.setOnClickListener(this);
        return btnNext;
    }


    /**
     * 注册按钮设置
     */
    private View getRegistView() {
        // Half the login button's width, evaluated left to right: 1080 * 4 / 5 / 2 = 432 px. The
        // height is one and a half times screen height / 15.
        int w = Config._ScreenWidth * 4 / 5 / 2;
        int h = Config._ScreenHeight / 15;
        h += h / 2;
        btnRegist = new Button(this);
        btnRegist.setTextSize(18);
        btnRegist.setTextColor(Color.parseColor("#666666"));
        btnRegist.setText(getResources().getString(R.string.reg));

        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(w, h);
        btnRegist.setGravity(Gravity.CENTER);
        btnRegist.setLayoutParams(tipParams);
        btnRegist.setBackgroundResource(R.drawable.bg_coner_white);
        btnRegist.setOnClickListener(this);
        return btnRegist;
    }


    @Override
    public void onClick(View v) {
        if (v.equals(btnNext)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard before starting the lookup.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            getCustomers();
        } else if (v.equals(delView)) {
            // Clearing the field fires clearText, which hides delView again.
            etMobilePhone.setText("");
        } else if (v.equals(btnRegist)) {
            startActivity(new Intent(this, RegistCheckDCodeActivity.class));
        }
    }

    /**
     * Both the next button and the keyboard's done action land here. An invalid number stops with
     * a message; otherwise the bean reports back through this activity's BeanListener methods.
     */
    private void getCustomers() {
        mobilePhone = etMobilePhone.getText().toString().trim();
        if (!StringUtil.isPhoneNumber(mobilePhone)) {
            showMsg("请输入正确的手机号码");
        } else {
            if (mCustomerBean == null)
                mCustomerBean = new CustomerBean(this, this, "", BaseApplication.baseUrl);
            mCustomerBean.getCustomers("", mobilePhone);
        }

    }

    /**
     * Handles the customer lookup result, cast to a JSONArray of objects carrying CustomerID and
     * CustomerName.
     */
    @Override
    public void onCompelete(String type, Object result) {
        cancelProgress();
        JSONArray ja = (JSONArray) result;
        // A null result and an empty array both mean that no account exists for this number.
        if (ja != null && ja.length() > 0) {
            customers = new ArrayList<Customer>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.optJSONObject(i);
                Customer customer = new Customer();
                // optString returns an empty string for a missing key, so ids and names are never
                // null.
                customer.setCustomerID(jo.optString("CustomerID"));
                customer.setCustomerName(jo.optString("CustomerName"));
                customers.add(customer);
            }

            LoginSelectCustomerActivity.lanuch(this, targetClass,params, customers, mobilePhone);

        } else {
            showToast("账户不存在");
        }
    }

    @Override
    public void onError(String type, String code, String message) {
        // Each outcome cancels the progress dialog that onStart opened.
        cancelProgress();
        showMsg("获取登录用户失败！" + message);
    }

    @Override
    public void onStart(String type) {
        showProgress("正在获取登录用户");
    }

    /**
     * Initialized at construction, before onCreate, so it is ready when getInputPhoneView runs.
     */
    private final int tvTiptextColor = Color.parseColor("#8b8b8b");


    /**
     * Builds the input row: the label on the left at one fifth of the width, the edit text to its
     * right, and the clear icon right-aligned and hidden until text exists.
     */
    private View getInputPhoneView() {
        // Ids 1 and 2 are assigned so the RIGHT_OF rule can reference the label.
        int id = 1;
        String tip = "手机";
        Drawable del = getResources().getDrawable(R.drawable.loan_image_del);
        RelativeLayout lly = new RelativeLayout(this);
        int w = Config._ScreenWidth * 4 / 5;
        int h = Config._ScreenHeight / 15;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        lly.setGravity(Gravity.CENTER_VERTICAL);

        TextView tvTip = new TextView(this);
        tvTip.setTextSize(18);
        tvTip.setTextColor(tvTiptextColor);
        tvTip.setText(tip);
        tvTip.setId(id);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(w / 5, h);

        tvTip.setGravity(Gravity.CENTER);
        tvTip.setLayoutParams(tipParams);

        id++;
        etMobilePhone = new EditText(this);
        etMobilePhone.setTextSize(18);
        etMobilePhone.setPadding(10, 0, 0, 0);
        etMobilePhone.setTextColor(Color.BLACK);
        etMobilePhone.setInputType(InputType.TYPE_CLASS_PHONE);
        etMobilePhone.setId(id);
        etMobilePhone.setBackground(null);

        // The width leaves room for the label, the icon and 50 px; with w = 864 it is 864 - 172 -
        // icon width - 50.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(w - w / 5 - del.getMinimumWidth() - 50, h);
        contentParams.addRule(RelativeLayout.RIGHT_OF, tvTip.getId());
        etMobilePhone.setGravity(Gravity.CENTER_VERTICAL);
        etMobilePhone.setLayoutParams(contentParams);
        etMobilePhone.addTextChangedListener(clearText);
        etMobilePhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    getCustomers();
                }
                // Returning false lets the default done handling continue after the lookup starts.
                return false;
            }
        });

        id++;
        delView = new ImageView(this);
        RelativeLayout.LayoutParams delParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        delParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        delParams.addRule(RelativeLayout.CENTER_VERTICAL);
        delParams.setMargins(0, 0, 10, 0);
        delView.setImageDrawable(del);
        delView.setVisibility(View.GONE);
        delView.setLayoutParams(delParams);
        delView.setOnClickListener(this);

        lly.addView(tvTip);
        lly.addView(delView);
        lly.addView(etMobilePhone);
        lly.setLayoutParams(params);
        lly.setBackgroundResource(R.drawable.bg_login_et_account);
        return lly;

    }


    /**
     * Assigned at construction, so it exists before getInputPhoneView attaches it.
     * beforeTextChanged hides the icon on every edit, and afterTextChanged shows it again if the
     * field is non-empty, so the final visibility depends only on the resulting text.
     */
    TextWatcher clearText = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            delView.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = etMobilePhone.getText().toString();

            if (StringUtil.isEmpty(str))
                delView.setVisibility(View.GONE);
            else
                delView.setVisibility(View.VISIBLE);
        }
    };


}
