/*
 * Base for screens with a shared header. setContentView inflates the subclass layout and then
 * binds the header views, after which the setLeft, setCenter and setRight families change what
 * each slot shows. Header taps go through one listener that calls doLeft or doRight for subclasses
 * to override. It also keeps one reusable progress dialog and one reusable Intent, can hide the
 * soft keyboard on taps outside a focused EditText, and returns API objects aimed at the base or
 * mall URL.
 */
package com.teltalio.customer.customer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.utils.LayoutInflaterUtils;
import com.teltalio.pay.http.MallApi;
import com.teltalio.payplugin.PayManager;

/**
 * Base activity that binds a shared title bar (left, center and right slots) from the layout a
 * subclass sets. It also provides toast, progress-dialog and API helpers.
 */
public class WeijinBaseActivity extends Activity{
    public static final int ANIM_SLIDE = 1;
    public static final int ANIM_FADE = 2;
    protected RelativeLayout rlCenter;
    /**
     * Bound in setContentView; each stays null when the current layout lacks that id.
     */
    protected TextView tvLeft,tvRight,tvRight2,tvCenter,tvCenter2,tvCenter_blow;
    /**
     * ivCenter is looked up in setContentView together with the text views.
     */
    protected ImageView ivLeft,ivCenter,ivRight;
    /**
     * Shared by every goActivityForResult call and created on first use.
     */
    Intent intent;
    /**
     * Created lazily by showProgress and kept for the activity's lifetime.
     */
    private ProgressDialog mProgress;
    @Override
    public void setContentView(int layoutResID) {
        // LayoutInflaterUtils is tried first; if it returns null, the plain resource id is used
        // instead.
        View rootView = LayoutInflaterUtils.inflate(this, layoutResID, null);
        if (rootView != null) {
            super.setContentView(rootView);
        } else {
            super.setContentView(layoutResID);
        }
        // The header views are looked up only after the content is set, so they stay null until
        // setContentView runs. setLeft, setCenter and setRight must not be called before it.
        rlCenter = (RelativeLayout) findViewById(R.id.rlHeaderCenter);
        tvRight= (TextView) findViewById(R.id.tvHeaderRight);
        tvRight2= (TextView) findViewById(R.id.tvHeaderRight2);
        tvCenter= (TextView) findViewById(R.id.tvHeaderCenter);
        tvCenter2= (TextView) findViewById(R.id.tvHeaderCenter2);
        tvLeft= (TextView) findViewById(R.id.tvHeaderLeft);
        ivCenter= (ImageView) findViewById(R.id.ivHeaderCenter);
        tvCenter_blow= (TextView) findViewById(R.id.tvHeaderCenter_blow);
        // Listeners are attached only to header views that exist, but the setters below use the
        // views without a null check.
        if (tvLeft!=null)tvLeft.setOnClickListener(headerClicklistener);
        if(null!=ivLeft)ivLeft.setOnClickListener(headerClicklistener);
        if(null!=tvRight)tvRight.setOnClickListener(headerClicklistener);
        if(null!=ivRight)ivRight.setOnClickListener(headerClicklistener);
        if(null!=tvRight2)tvRight2.setOnClickListener(headerClicklistener);
    }
    protected void setLeft(int resId){
        tvLeft.setVisibility(View.VISIBLE);
        // getDrawable throws Resources.NotFoundException for an id that is not a drawable
        // resource.
        Drawable drawable= getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing without bounds, so the bounds are first set to the
        // drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The icon goes in the left compound slot, before any text, which is kept as it is.
        tvLeft.setCompoundDrawables(drawable, null, null, null);
    }
    /**
     * Same icon setup as setLeft(int), plus a text; the text colour, size and padding are left as
     * they are.
     */
    protected void setLeft(int resId, String text) {
        tvLeft.setVisibility(View.VISIBLE);
        Drawable drawable= getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
        tvLeft.setText(text);
    }
    protected void setLeft(String v) {
        tvLeft.setVisibility(View.VISIBLE);
        // The text-only variant clears any icon set earlier. It forces black 18sp text with 26 px
        // of left padding.
        tvLeft.setCompoundDrawables(null, null, null, null);
        tvLeft.setText(v);
        tvLeft.setTextColor(Color.parseColor("#000000"));
        tvLeft.setTextSize(18f);
        tvLeft.setPadding(26, 0, 0, 0);
    }
    protected void setCenter(int resId){
        // The three center modes exclude each other: an image, a single title, or the two-line
        // block in rlCenter. Each setter hides the other two.
        tvCenter.setVisibility(View.GONE);
        rlCenter.setVisibility(View.GONE);
        ivCenter.setVisibility(View.VISIBLE);
        ivCenter.setImageResource(resId);
    }
    /**
     * Title mode; text left earlier in tvCenter2 or tvCenter_blow stays there, hidden.
     */
    protected void setCenter(String text) {
        ivCenter.setVisibility(View.GONE);
        rlCenter.setVisibility(View.GONE);
        tvCenter.setVisibility(View.VISIBLE);
        tvCenter.setText(text);
    }
    // 设置中间上下两行文字
    protected void setCenterBlow(String text,String blow) {
        rlCenter.setVisibility(View.VISIBLE);
        tvCenter.setVisibility(View.GONE);
        ivCenter.setVisibility(View.GONE);
        // In two-line mode the upper line goes to tvCenter2 and the lower line to tvCenter_blow.
        tvCenter2.setText(text);
        tvCenter_blow.setText(blow);
    }

    // 设置中间下方文字
    protected void setCenterBlow(String text) {
        rlCenter.setVisibility(View.VISIBLE);
        tvCenter.setVisibility(View.GONE);
        ivCenter.setVisibility(View.GONE);
        // Only the lower line is set here; tvCenter2 keeps whatever it last held.
        tvCenter_blow.setText(text);
    }
    /**
     * The icon goes in the right compound slot, after any text already shown.
     */
    protected void setRight(int resId) {
        tvRight.setVisibility(View.VISIBLE);
        Drawable drawable= getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvRight.setCompoundDrawables(null, null, drawable, null);
    }
    /**
     * Removes any right-side icon. Unlike setLeft(String), it keeps the current text colour, size
     * and padding.
     */
    protected void setRight(String v) {
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setText(v);
    }
    /**
     * Puts the icon to the right of the given text.
     */
    protected void setRight(int resId, String text) {
        tvRight.setVisibility(View.VISIBLE);
        Drawable drawable= getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvRight.setCompoundDrawables(null, null, drawable, null);
        tvRight.setText(text);
    }

    protected void setRightBg(int resId, String text) {
        // This uses tvRight2, not tvRight. The drawable becomes the background, stretched to the
        // view, and the text is white.
        tvRight2.setVisibility(View.VISIBLE);
        Drawable drawable= getResources().getDrawable(resId);
        tvRight2.setBackground(drawable);
        tvRight2.setText(text);
        tvRight2.setTextColor(Color.WHITE);
    }
    /**
     * One listener serves every header view; the tapped view's id decides the action.
     */
    private View.OnClickListener headerClicklistener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Only the left text view triggers doLeft; both right text views and any other id fall
            // through to doRight.
            if (id == R.id.tvHeaderLeft) {
                doLeft();
            } else if (id == R.id.tvHeaderRight2) {
                doRight();
            } else if (id == R.id.tvHeaderRight) {
                doRight();
            } else {
                doRight();
            }
        }
    };

    /**
     * Subclasses override this to handle right-slot taps; the default does nothing.
     */
    protected void doRight() {

    }
    /**
     * The default left action closes the activity.
     */
    protected void doLeft(){
        // A subclass that overrides doLeft replaces this finish; it must call finish itself if the
        // screen should still close.
        finish();
    }

    protected void showToast(String msg) {
        // Null or empty messages are ignored. Otherwise a long toast is shown centered on screen.
        if (msg != null && msg.length() > 0) {
            Toast t = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG);
            // Gravity.CENTER with zero offsets places the toast in the middle of the screen
            // instead of its default bottom position.
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }

    protected void showProgress(String msg) {
        // One dialog is created and reused for the activity. Back and outside touches cannot
        // dismiss it, so cancelProgress must be reached on every path.
        if (mProgress == null) {
            mProgress = new ProgressDialog(this);
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
        }
        // The message is replaced on every call, even when the dialog is already showing.
        mProgress.setMessage(msg);
        // show on a dialog that is already showing just keeps it visible, so repeated showProgress
        // calls need only one cancelProgress.
        mProgress.show();
    }

    /**
     * Does nothing if showProgress was never called; dismissing a dialog that is not showing has
     * no effect.
     */
    protected void cancelProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }
    /**
     * 跳转
     * @param cls
     * @param requestCode
     */
    public void goActivityForResult(Class<?> cls, int requestCode) {
        // The same Intent is reused across calls, so extras or flags put on it earlier remain on
        // later launches.
        if (intent == null) intent = new Intent();
        // The application context only resolves the target component. The launch goes through this
        // activity, so the result comes back to its onActivityResult.
        intent.setClass(getApplicationContext(), cls);
        startActivityForResult(intent, requestCode);
    }

    /**
     * This is an ordinary public method, not an override of dispatchTouchEvent, so it runs only
     * when a subclass calls it from its own touch handling.
     */
    public boolean dispatch(MotionEvent ev) {
        // On a touch-down outside the focused EditText, the soft keyboard is hidden. The event is
        // then passed on to normal dispatch either way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // isShouldHideInput returns true only when v is an EditText, so v is non-null when its
            // window token is read.
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event always continues through normal activity dispatch, and that result is
        // returned.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     *
     * @param v
     * @param event
     * @return
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            // For example, an EditText at (40, 300) sized 400x60 spans x 40 to 440 and y 300 to
            // 360. A tap at (100, 330) keeps the keyboard, while one at (100, 360) lies on the
            // edge and hides it.
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are exclusive, so a touch exactly on the edge counts as outside and hides
            // the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // When nothing is focused, or the focused view is not an EditText, the keyboard is never
        // hidden.
        return false;
    }

    /**
     * 获取指向baseUrl的api
     * @return
     */
    protected PayManager getNewApi() {
        PayManager api = PayManager.getInstance(BaseApplication.baseUrl);
        // setUrl is applied on every call, so the returned manager targets baseUrl whatever URL it
        // held before.
        api.setUrl(BaseApplication.baseUrl);
        return api;
    }

    /**
     * 获取指向baseUrl的api
     * @return
     */
    protected PayManager getApi() {
        // Takes the same steps as getNewApi: it fetches the manager for baseUrl and points it at
        // baseUrl.
        PayManager api = PayManager.getInstance(BaseApplication.baseUrl);
        api.setUrl(BaseApplication.baseUrl);
        return api;
    }
    protected PayManager getApiForMall(){
        PayManager api = PayManager.getInstance(BaseApplication.mallBaseUrl);
        // This repoints the manager at mallBaseUrl, in the same way getApi uses baseUrl.
        api.setUrl(BaseApplication.mallBaseUrl);
        return api;
    }

    protected MallApi getMallApi(){
        // MallApi receives this activity as its context along with the mall URL; unlike the
        // PayManager helpers, no setUrl call follows.
        return MallApi.getInstance(this, BaseApplication.mallBaseUrl);
    }

    protected void showMsg(String msg) {
        // Null or empty messages are skipped.
        if (msg!=null && msg.length() > 0) {
            // Unlike showToast, this shows a short toast at the default position.
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
