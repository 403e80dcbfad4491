/*
 * Second login step. Given the merchants under a phone number, it builds in code a screen with the
 * phone, one radio button per merchant, a password field, a login button and a forgot-password
 * link. A login tap sends the selected merchant's id and the password through CustomerBean, whose
 * callbacks on this activity show and hide progress. On success the response is stored as the
 * login user, targetClass is started with every extra this activity received, and this screen
 * finishes.
 */
package com.teltalio.customer.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerBean;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.R;
import com.teltalio.customer.enty.Customer;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择手机号下的商户并输入密码登录；成功后保存登录信息，打开 targetClass 并带上传入的参数
 */
public class LoginSelectCustomerActivity extends ProcessBaseActivity implements View.OnClickListener, BeanListener {
    /**
     * Read from the extras in onCreate; list index i belongs to the radio button with id i + 1.
     */
    private List<Customer> customers;
    /**
     * Screen to open after login; when it is null, a successful login only finishes this activity.
     */
    private Class targetClass;
    private String phone;
    private RadioGroup rgCustomers;
    private EditText etPassword;
    private Button btnLogin;
    private TextView tvForget;
    /**
     * Created on the first login tap and reused for later attempts.
     */
    private CustomerBean mCustomerBean;

    public static void lanuch(Context context, Class targetClass, Bundle params, List<Customer> customers, String phone) {
        Intent intent = new Intent(context, LoginSelectCustomerActivity.class);
        // params are copied first, so keys named targetClass, customers or phone inside them are
        // overwritten by the values put below.
        if (params != null && params.size() > 0) {
            intent.putExtras(params);
        }
        intent.putExtra("targetClass", targetClass);
        // Copied into an ArrayList because putExtra needs a Serializable value and List alone is
        // not one; customers must therefore be non-null.
        intent.putExtra("customers", new ArrayList<Customer>(customers));
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The unchecked casts rely on lanuch having stored a Class and an ArrayList of Customer
        // under these keys.
        targetClass = (Class) intent.getSerializableExtra("targetClass");
        customers = (List<Customer>) intent.getSerializableExtra("customers");
        phone = intent.getStringExtra("phone");
        setContentView(R.layout.activity_login);
        setCenter("商户登录");
        setLeft(R.drawable.icon_arrow_left);
        ViewGroup views = (ViewGroup) findViewById(R.id.views);
        // Every control is four fifths of the screen wide. For example, on a 1080x1920 screen w is
        // 864 px and h is 128 px, so the login button sits 64 px below the password field and the
        // forgot link 42 px below the button.
        int w = Config._ScreenWidth * 4 / 5;
        int h = Config._ScreenHeight / 15;

        TextView tvPhone = new TextView(this);
        tvPhone.setTextSize(16);
        tvPhone.setTextColor(getResources().getColor(R.color.textcolor_normal));
        tvPhone.setText("手机: " + phone);
        views.addView(tvPhone, new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));

        rgCustomers = new RadioGroup(this);
        for (int i = 0; i < customers.size(); i++) {
            RadioButton rb = new RadioButton(this);
            // Ids start at 1, and onClick subtracts 1 to get back the list index; for example, the
            // third merchant has id 3 and index 2.
            rb.setId(i + 1);
            rb.setTextSize(18);
            rb.setText(customers.get(i).getCustomerName() + " (" + customers.get(i).getCustomerID() + ")");
            rgCustomers.addView(rb);
        }
        // Preselects the first merchant so that a login tap on a non-empty list always has a
        // selection.
        rgCustomers.check(1);
        views.addView(rgCustomers, new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));

        etPassword = new EditText(this);
        etPassword.setTextSize(18);
        etPassword.setHint("请输入登录密码");
        // The password variation masks the typed characters.
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setBackgroundResource(R.drawable.bg_login_et_account);
        etPassword.setPadding(20, 0, 0, 0);
        views.addView(etPassword, new LinearLayout.LayoutParams(w, h));

        btnLogin = new Button(this);
        btnLogin.setTextSize(18);
        btnLogin.setTextColor(Color.WHITE);
        btnLogin.setText("登录");
        btnLogin.setBackgroundResource(R.drawable.bg_btn);
        LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(w, h);
        loginParams.topMargin = h / 2;
        views.addView(btnLogin, loginParams);

        tvForget = new TextView(this);
        tvForget.setTextSize(16);
        tvForget.setGravity(Gravity.RIGHT);
        tvForget.setTextColor(getResources().getColor(R.color.textcolor_normal));
        tvForget.setText("忘记密码");
        LinearLayout.LayoutParams forgetParams = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
        forgetParams.topMargin = h / 3;
        views.addView(tvForget, forgetParams);

        btnLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            // Surrounding spaces are trimmed before the emptiness check and before sending.
            String password = etPassword.getText().toString().trim();
            if (StringUtil.isEmpty(password)) {
                showMsg("请输入登录密码");
                return;
            }
            if (mCustomerBean == null) {
                // Created with this activity as both context and listener; the empty type tag is
                // passed because this screen sends only one kind of request.
                mCustomerBean = new CustomerBean(this, this, "", BaseApplication.baseUrl);
            }
            // The checked radio id minus 1 selects the merchant in the same order the buttons were
            // added.
            Customer customer = customers.get(rgCustomers.getCheckedRadioButtonId() - 1);
            // Each tap starts a new request thread.
            mCustomerBean.login("", customer.getCustomerID(), password);
        } else if (v == tvForget) {
            ForgetPwdActivity.open(this, phone);
        }
    }

    @Override
    public void onStart(String type) {
        // CustomerBean calls this on the tapping thread just before its request thread starts.
        showProgress("正在登录");
    }

    @Override
    public void onCompelete(String type, Object result) {
        cancelProgress();
        // result is the whole login JSONObject because login asks for no result key. Its text is
        // stored, so getLoginUser parses it on the next access.
        BaseApplication.saveLoginUser(result.toString());
        if (targetClass != null) {
            Intent intent = new Intent(this, targetClass);
            // Copies every extra of this activity's intent, so the target also receives
            // targetClass, customers and phone alongside the caller's params.
            intent.putExtras(getIntent());
            startActivity(intent);
        }
        // Finishes even when there is no target screen to open.
        finish();
    }

    @Override
    public void onError(String type, String code, String message) {
        cancelProgress();
        // The message is either the server's failInfo text or the exception message from
        // CustomerBean.
        showMsg(message);
    }
}
