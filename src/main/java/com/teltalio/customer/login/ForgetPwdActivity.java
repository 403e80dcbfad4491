/*
 * Walks a user through a three-step password reset inside one container: a verification-code step,
 * a new-password step, then a success screen. Every screen is built in code, and each step
 * replaces the last by clearing the views container and adding the next screen's root. onClick
 * routes taps by comparing the clicked view with fields that each screen builder assigns, so those
 * fields stay null until their screen has been built. The phone number arrives as an Intent extra
 * set by open and is shown as the current account. The code and passwords are checked locally for
 * emptiness and for a match before the screen advances.
 */
package com.teltalio.customer.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.customer.Config;
import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.utils.CountDownTimerUtils;
import com.teltalio.util.StringUtil;

public class ForgetPwdActivity extends WeijinBaseActivity implements View.OnClickListener{
    private TextView getCodeNext;  //继续按钮
    private TextView resetPwdNext;      //重置密码
    private TextView pwdFinish;         //完成
    private EditText etVerification;    //验证码
    private EditText etNewPWD;          //新密码
    private EditText etRepeat;          //重复密码
    /**
     * Trimmed inputs, captured in onClick when each step's button is pressed.
     */
    private String vCode,newPwd;                   //验证码、新密码
    private TextView accountNum;        //当前帐号
    private TextView getCode;           //获取验证码
    private LinearLayout views;
    private LinearLayout verificationView;      //验证码界面
    private LinearLayout resetPwdView;          //重置密码界面
    private String phoneNumber;

    /**
     * Created on the first tap of the get-code text and reused on later taps.
     */
    private CountDownTimerUtils mCountDownTimerUtils;

    /**
     * Passes the number under the "phoneNumber" extra, which onCreate reads back.
     */
    public static void open(Context context, String phoneNumber) {
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        setLeft(R.drawable.icon_arrow_left);
        setCenter("商户登录");
        // initView must run before accountNum is used, because getAccountNumberView is what
        // creates accountNum.
        initView();
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        // If the extra is missing, getStringExtra gives null and string concatenation shows the
        // text "null".
        accountNum.setText("当前帐号: " + phoneNumber);
    }

    @Override
    protected void doLeft() {

        super.doLeft();
    }

    /**
     * Attaches only the first step; onClick swaps in the later steps.
     */
    private void initView() {
        views = (LinearLayout) findViewById(R.id.views);
        views.addView(getVerificationCodeView());
    }

    /**
     * Builds step one: the account label, the code input row and a next button stacked vertically,
     * with a 400 px top margin pushing the block down the screen.
     */
    private View getVerificationCodeView() {
        verificationView = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(22, 400,22,0);
        verificationView.setLayoutParams(params);
        verificationView.setOrientation(LinearLayout.VERTICAL);
        verificationView.addView(getAccountNumberView());
        verificationView.addView(getVerificationInputView());

        getCodeNext = new TextView(this);
        setNextButtonParam(getCodeNext, "下一步");
        getCodeNext.setOnClickListener(this);
        verificationView.addView(getCodeNext);

        return verificationView;
    }

    private View getResetPwdView() {
        // Row height is one fifteenth of the screen, for example 1920 / 15 = 128 px.
        int h = Config._ScreenHeight / 15;
        resetPwdView = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        resetPwdView.setLayoutParams(params);
        resetPwdView.setOrientation(LinearLayout.VERTICAL);

        etNewPWD = new EditText(this);
        etNewPWD.setTextSize(18);
        etNewPWD.setPadding(40, 20, 20, 20);
        etNewPWD.setTextColor(Color.BLACK);
        etNewPWD.setHint("设置新登录密码");
        etNewPWD.setHintTextColor(getResources().getColor(R.color.text_gray_hint));
        etNewPWD.setSingleLine();
        //重置密码长度
        etNewPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        etNewPWD.setBackgroundResource(R.drawable.bg_login_et_account);
        LinearLayout.LayoutParams etNewPWDParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,h);
        // resetPwdView has no margins of its own, so this 360 px top margin on the first field
        // positions the whole step.
        etNewPWDParams.setMargins(22, 360, 22, 30);
        etNewPWD.setGravity(Gravity.CENTER_VERTICAL);
        etNewPWD.setLayoutParams(etNewPWDParams);
        resetPwdView.addView(etNewPWD);

        etRepeat= new EditText(this);
        etRepeat.setTextSize(18);
        etRepeat.setPadding(40, 20, 20, 20);
        etRepeat.setTextColor(Color.BLACK);
        etRepeat.setHint("重复密码");
        etRepeat.setHintTextColor(getResources().getColor(R.color.text_gray_hint));
        etRepeat.setSingleLine();
        //重置密码长度
        etRepeat.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        etRepeat.setBackgroundResource(R.drawable.bg_login_et_account);
        etRepeat.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams etRepeatParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
        etRepeatParams.setMargins(22, 30, 22, 80);
        etRepeat.setLayoutParams(etRepeatParams);
        resetPwdView.addView(etRepeat);

        resetPwdNext = new TextView(this);
        // Both step buttons read "下一步"; onClick tells them apart by object identity, not by text.
        setNextButtonParam(resetPwdNext, "下一步");
        resetPwdNext.setOnClickListener(this);
        resetPwdView.addView(resetPwdNext);

        return resetPwdView;

    }


    /**
     * A horizontal row holding only the account label, with a 22 px gap below it before the code
     * input.
     */
    private View getAccountNumberView() {
        LinearLayout accountView = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 22);
        accountView.setLayoutParams(params);
        accountView.setOrientation(LinearLayout.HORIZONTAL);
        accountNum = new TextView(this);
        LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        accountNum.setTextColor(getResources().getColor(R.color.textcolor_normal));
        accountNum.setTextSize(12);
        accountNum.setLayoutParams(textparams);
        accountView.addView(accountNum);
        return accountView;

    }

    /**
     * Builds the code row: getCode is pinned to the right and added first, and etVerification
     * fills the remaining width to its left.
     */
    private View getVerificationInputView() {
        RelativeLayout InputView = new RelativeLayout(this);
        int h = Config._ScreenHeight / 15;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
        InputView.setLayoutParams(params);
        InputView.setPadding(20, 20, 20, 20);
        InputView.setBackgroundResource(R.drawable.bg_login_et_account);
        getCode = new TextView(this);
        RelativeLayout.LayoutParams getCodeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        getCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(20, 0, 0, 0);
        getCode.setLayoutParams(getCodeParams);
        getCode.setText("获取验证码");
        getCode.setTextColor(getResources().getColor(R.color.textcolor_normal));
        getCode.setTextSize(18);
        // RelativeLayout rules refer to siblings by id, so getCode needs one for the LEFT_OF rule
        // on etVerification to resolve.
        getCode.setId(R.id.get_verifying_code);
        getCode.setOnClickListener(this);
        InputView.addView(getCode);

        etVerification = new EditText(this);
        etVerification.setTextSize(18);
        etVerification.setPadding(20, 0, 0, 0);
        etVerification.setTextColor(Color.BLACK);
        etVerification.setHint("输入验证码");
        etVerification.setHintTextColor(getResources().getColor(R.color.text_gray_hint));
        etVerification.setSingleLine();
        //设置验证码输入最大长度
        etVerification.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Drops the edit text's own background so that only the row's shared background is drawn.
        etVerification.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.LEFT_OF, getCode.getId());
        etVerification.setGravity(Gravity.CENTER_VERTICAL);
        etVerification.setLayoutParams(contentParams);
        InputView.addView(etVerification);


        return InputView;
    }

    /**
     * Builds the final screen: an icon with a 400 px top margin, the success text and a finish
     * button, all centred horizontally.
     */
    private View getPwdSuccess() {
        LinearLayout successView = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        successView.setLayoutParams(params);
        successView.setGravity(Gravity.CENTER_HORIZONTAL);
        successView.setOrientation(LinearLayout.VERTICAL);
        ImageView successIcon = new ImageView(this);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.setMargins(0, 400, 0, 0);
        successIcon.setImageResource(R.drawable.reset_pwd_success);
        successIcon.setLayoutParams(iconParams);
        successView.addView(successIcon);

        TextView successHint = new TextView(this);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hintParams.setMargins(0, 30, 0, 0);
        successHint.setText("设置成功");
        successHint.setTextSize(20);
        successHint.setTextColor(getResources().getColor(R.color.reset_success_hint));
        successHint.setLayoutParams(hintParams);
        successView.addView(successHint);

        pwdFinish = new TextView(this);
        setNextButtonParam(pwdFinish, "完成");
        pwdFinish.setOnClickListener(this);
        successView.addView(pwdFinish);
        return successView;

    }

    /**
     * Gives every step button the same look: full width, screen height / 15 tall, an 80 px gap
     * above, and white 18 sp text on the button drawable. setBackground needs API 16.
     */
    @SuppressWarnings("deprecation")
    private void setNextButtonParam(TextView v, String str) {
        int h = Config._ScreenHeight / 15;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
        v.setGravity(Gravity.CENTER);
        params.setMargins(22, 80, 22, 0);
        v.setTextSize(18);
        v.setText(str);
        v.setTextColor(Color.WHITE);
        v.setBackground(getResources().getDrawable(R.drawable.bg_btn));
        v.setLayoutParams(params);

    }

    /**
     * Dispatches by reference equality against the step fields. A field for a screen that has not
     * been built yet is null and never matches.
     */
    @Override
    public void onClick(View v) {
        if (v == getCode) {
            // A single timer instance is created lazily; 60000 ms and 1000 ms are passed as the
            // total time and the tick interval.
            if(mCountDownTimerUtils == null){
                mCountDownTimerUtils = new CountDownTimerUtils(this, getCode, 60000L, 1000L);
            }
            mCountDownTimerUtils.start();

        } else if (v == getCodeNext) {
            vCode = etVerification.getText().toString().trim();
            // An empty trimmed code shows a message and keeps the user on step one; any non-empty
            // value advances.
            if (StringUtil.isEmpty(vCode)) {
                showMsg("请输入验证码");
            } else {
                // Clearing first keeps exactly one step attached to views at a time.
                views.removeAllViews();
                views.addView(getResetPwdView());
            }

        } else if (v == resetPwdNext) {
            newPwd = etNewPWD.getText().toString().trim();
            if (StringUtil.isEmpty(newPwd)) {
                showMsg("请输入新登录密码");
            } else {
                // Compares against the trimmed repeat entry, so leading or trailing spaces in
                // either field do not count as a mismatch.
                if (newPwd.equals(etRepeat.getText().toString().trim())) {
                    views.removeAllViews();
                    views.addView(getPwdSuccess());
                } else {
                    showMsg("登录密码不一致");
                }
            }
        } else if (v == pwdFinish) {
            // Closing the activity returns the user to whatever screen started it.
            finish();
        }
    }
}
