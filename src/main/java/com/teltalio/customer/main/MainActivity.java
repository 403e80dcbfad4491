/*
 * Hosts the app's main tabbed screen. On creation it may redirect to login, then builds four tabs
 * and a bottom RadioGroup with one button per entry from MainController.getApps. It then starts a
 * once-a-day system-config fetch, an optional update check, and plugin init whose end callback
 * logs into push messaging and sets up speech data. The radio group's listener maps button ids to
 * tab indexes, gating P2P and mall on login or registration and re-checking lastSelectId when a
 * switch is refused. A State-message callback logs out and sends the user to login on
 * DISCONNECTED; statics mTabHost and mContext point at the live instance.
 */
package com.teltalio.customer.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.teltalio.customer.App;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.R;
import com.teltalio.customer.account.CustomerInfoActivity;
import com.teltalio.customer.account.paymenthistory.PaymentHistoryActivityNEW;
import com.teltalio.customer.controller.MainController;
import com.teltalio.customer.customer.CustomerActivity;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.login.ResponseLogin;
import com.teltalio.customer.mall.MallActivity;
import com.teltalio.customer.mall.MallNewRegistActivity;
import com.teltalio.customer.permission.RequestPermissionProcess;
import com.teltalio.customer.permission.UpdateVersionController;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.Update;
import com.teltalio.customer.utils.ui.CustomProgressDialog;
import com.teltalio.customer.view.CommomDialog;
import com.teltalio.message.MessageControll;
import com.teltalio.message.MessageNotifyCallBack;
import com.teltalio.message.MessageState;
import com.teltalio.message.MessageType;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.PayManager;
import com.teltalio.plugin.PluginManager;
import com.teltalio.speechmanager.SpeechManager;
import com.teltalio.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 主界面TAB
 */
public class MainActivity extends TabActivity {

	/**
	 * Request code for mall registration; a RESULT_OK return with this code switches to tab index
	 * 2.
	 */
	private static final int REQUEST_CODE_REGIST_MALL = 100;
	/**
	 * Id of the button whose tab was last actually shown; the listener compares against it and
	 * re-checks it to undo a selection that led to login or registration instead.
	 */
	private int lastSelectId = R.id.main_customer;
	private RadioGroup main_radio;
	protected CustomProgressDialog mProgress;
	public static TabHost getmTabHost() {
		return mTabHost;
	}
	/**
	 * Set in onCreate and cleared in onDestroy only while mContext still equals the destroyed
	 * instance, so a newer instance's values are not wiped.
	 */
	public static TabHost mTabHost;
	public static Context mContext;
	private TabWidget tabWidget;

	private MessageNotifyCallBack callBack;
	// 插件初始化
	private PluginManager pm = null;

	/**
	 * Both storage permissions must already be granted for initSystemConfig to run the update
	 * check; they are only checked here, not requested.
	 */
	private String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//推广用
		if(1==BaseApplication.PromotionType){
			if(!BaseApplication.isLogin()){
				LoginActivity.lanuch(MainActivity.this);
				finish();
				return;
			}
		}
		setContentView(R.layout.main_activity);
		// mContext must be set before initSystemConfig and registMessgaeCallback, which both read
		// it.
		mContext = this;
		mTabHost = getTabHost();
		tabWidget = mTabHost.getTabWidget();
		tabWidget.setStripEnabled(false);

		// Tabs must be added by init before setCurrentTab(0) can select one.
		init();
		mTabHost.setCurrentTab(0);
		initSystemConfig();
		// A non-empty "Notifycation" extra opens payment history directly when logged in,
		// otherwise opens login with payment history as the target.
		if(!StringUtil.isEmpty(getIntent().getStringExtra("Notifycation"))){
			//转到查询交易首页
			if(BaseApplication.isLogin()){
				startActivity(new Intent(this,PaymentHistoryActivityNEW.class));
			}else{
				LoginActivity.lanuch(MainActivity.this,PaymentHistoryActivityNEW.class,null);
			}
		}
		registMessgaeCallback();
	}

	private void registMessgaeCallback() {
		callBack = new MessageNotifyCallBack() {

			@Override
			public MessageType[] getMessageTypes() {
				// Subscribes to State messages only, so onReceive can cast the result to
				// MessageState.
				MessageType[] messageTypes = new MessageType[1];
				messageTypes[0] = MessageType.State;
				return messageTypes;
			}

			@Override
			public void onReceive(MessageType messageType, Object result) {
				MessageState state = (MessageState) result;
				if (state.equals(MessageState.DISCONNECTED)) {
					// runOnUiThread makes sure the dialog is built on the main thread whichever
					// thread delivers the message; any exception while showing it is swallowed.
					MainActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							try {
								showOUTDialog("显示帐号在其他设备登录");
							} catch (Exception e) {
							}
						};
					});
				}
			}
		};

		MessageControll.getInstance(mContext).registMessageCallBack(callBack);
	}
	/**
	 * Never switches the tab itself: it starts P2P with the customer ID, P2P account ID and server
	 * IP, or opens login returning to MainActivity. It then re-checks lastSelectId, which the
	 * listener ignores because the id equals lastSelectId.
	 */
	private void toP2P() {
		if(BaseApplication.isLogin()){
			ResponseLogin mLoginUser =  BaseApplication.getLoginUser();
			BaseApplication.getInstance().mP2P.start(mLoginUser.getCustomerID(), mLoginUser.getP2PAccountID(), BaseApplication.serverIP, this);
		}else{
			LoginActivity.lanuch(this,MainActivity.class, null);
		}
		main_radio.check(lastSelectId);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Every non-UP back event opens the quit dialog and is consumed; the UP event still goes
		// to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {
			showQuitDialog();
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	AlertDialog.Builder builder;
	/**
	 * 退出提示
	 */
	private void showQuitDialog() {
		try {
			builder = new AlertDialog.Builder(this);
			builder
					.setTitle("退出提示")
					.setMessage("确定退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Ends the whole process rather than finishing only this
									// activity.
									System.exit(0);
								}
							})
					.setNegativeButton("取消", null).create()
					.show();
		} catch (Exception e1) {
		}
	}
	AlertDialog.Builder builder1;
	/**
	 * Logs out of messaging before the dialog appears. The only button clears the saved login
	 * user, opens LoginActivity and finishes; if building the dialog throws, the fallback clears
	 * the user and opens login without finishing.
	 */
	private void showOUTDialog(String data) {
		try {
			// 跳转到登录页面
			MessageControll.getInstance(mContext).loginOut();
			builder1 = new AlertDialog.Builder(this);
			builder1
					.setTitle("退出提示")
					.setMessage(data)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									BaseApplication.delLoginUser();
									startActivity(new Intent(
											MainActivity.this,
											LoginActivity.class));
									MainActivity.this.finish();
								}
							}).create()
					.show();
		} catch (Exception e1) {
			BaseApplication.delLoginUser();
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; request code 0 carries a p2pAccountID extra that is stored on
		// the current login user.
		if(resultCode == Activity.RESULT_OK){
			if (requestCode == 0) { // 注册P2P账户成功返回页面
				String p2pID = data.getStringExtra("p2pAccountID");
				BaseApplication.getLoginUser().setP2PAccountID(p2pID);
			}
			if(REQUEST_CODE_REGIST_MALL == requestCode){//注册商户,返回页面处理
				// 切换至商城
				mTabHost.setCurrentTab(2);
			}
		}
	}
	private void init() {

		// Tab order fixes the indexes used by setCurrentTab elsewhere: 0 customer, 1 P2P, 2 mall,
		// 3 customer info.
		mTabHost.addTab(mTabHost.newTabSpec("TAG1").setIndicator("0")
				.setContent(new Intent(this, CustomerActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("TAG2").setIndicator("1")
				.setContent(new Intent(this, ToP2PActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("TAG3").setIndicator("2")
				.setContent(new Intent(this, MallActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("TAG4").setIndicator("3")
				.setContent(new Intent(this, CustomerInfoActivity.class)));

		main_radio = (RadioGroup) findViewById(R.id.main_radio);

		// Requires at least one app because the screen width is divided by count; each app.id
		// becomes a button id, and only ids matching the R.id constants in the listener have any
		// effect.
		List<App> apps = MainController.getApps(this);
		int count = apps.size();
		int mTextSize = getResources().getDimensionPixelSize(R.dimen.footer);
		float density = getResources().getDisplayMetrics().density;
		// Converts the footer size from px to dp, rounds, then takes a quarter: 120 px at density
		// 3 gives (int)40.5 = 40, and 40 / 4 = 10 dp.
		int tSize = (int) (mTextSize / density + 0.5f) / 4;
		// Equal share of the screen per button, e.g. 1080 px over 4 apps gives 270 px each.
		int buttonWidth = Config._ScreenWidth / count;
		ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(buttonWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < count; i++) {
			App app = apps.get(i);
			RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(
					R.layout.main_activity_item, null);
			Drawable icon = getResources().getDrawable(app.iconId);
			int minimumWidth = icon.getMinimumWidth();
			int minimumHeight = icon.getMinimumHeight();
			// Icon height is a third of the footer pixel size and width keeps the aspect ratio:
			// 120 px gives ih 40, and a 48x64 icon gives iw 48*40/64 = 30.
			int ih = mTextSize / 3;
			int iw = minimumWidth * ih / minimumHeight;
			icon.setBounds(0, 0, iw, ih);
			setTypeface(rb);
			rb.setLayoutParams(param);
			rb.setText(app.name);
			rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tSize);
			rb.setId(app.id);
			rb.setCompoundDrawables(null, icon, null, null);

			
			main_radio.addView(rb);
		}
		// Checked before the listener is attached, so this initial selection triggers no tab
		// switch.
		main_radio.check(lastSelectId);

		main_radio
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Re-checks of lastSelectId made by refusal paths end here with no effect.
						if (checkedId != lastSelectId) {
							if (checkedId == R.id.main_customer) {
								mTabHost.setCurrentTab(0);
								lastSelectId = checkedId;
							} else if (checkedId == R.id.main_p2p) {
								toP2P();
							} else if (checkedId == R.id.main_mall) {
								// No login opens login and reverts the button; logged in without a
								// mall opens registration for a result and reverts. A successful
								// registration later switches to tab 2 in onActivityResult without
								// changing lastSelectId or the checked button.
								ResponseLogin login = BaseApplication.getLoginUser();
								if(login==null){
									gotoLogin();
									main_radio.check(lastSelectId);
									return;
								}
								if(login.isOpenMall()){//已开通商城,进入商城首页
									mTabHost.setCurrentTab(2);
									lastSelectId = checkedId;
								}else{				   //跳转至商户注册
									toRegistMall();
									main_radio.check(lastSelectId);
								}														
							} else if (checkedId == R.id.main_customer_info) {
								mTabHost.setCurrentTab(3);
								lastSelectId = checkedId;
							}
						}
					}
				});
	}
	
	private void gotoLogin() {
		LoginActivity.lanuch(this,MainActivity.class, null);
	}


	/**
	 * @Description: 跳转至注册商城
	 */
	protected void toRegistMall() {
		Intent intent = new Intent(this, MallNewRegistActivity.class);
		startActivityForResult(intent, REQUEST_CODE_REGIST_MALL);
	}
	private void setTypeface(RadioButton rb) {
		BaseApplication.setTypeface(this, rb);
	}

	/**
	 * 初始化系统配置信息
	 */
	private void initSystemConfig() {
		// Runs only when the saved system config is not from today. A PayException becomes a flag
		// 0 Response, so onPosExcute saves nothing instead of reading a null res.
		if(!BaseApplication.checkSaveSystemConfigIsToday()){
			CustomerAsyncTask.commit(new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() { // 由子线程去执行
					try {
						res = PayManager.getInstance(BaseApplication.baseUrl)
								.getSystemConfig(MainActivity.this);
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() { // 由主线程去执行
					if (res.flag == 1) {// 保存基本信息到本地
						BaseApplication.onSaveSystemConfig((JSONObject)res.data);
					}
				}
			});
		}
		// Update check runs only when the update URL string resource is non-empty and the storage
		// permissions are already granted.
		if(!StringUtil.isEmpty(mContext.getString(R.string.update_apk_url_end))
				&& RequestPermissionProcess.getInstance(this).checkPermission(permissions)){
			UpdateVersionController.getUpVersionController(this).updateVersion();
		}

		//插件初始化
		pm = PluginManager.getInstance(this);
		pm.setUrl(BaseApplication.serverIP);
		// The end callback is registered before init() so that doInitPlugin runs once plugin init
		// finishes.
		pm.setOnInitCalback(new PluginManager.InitCallback() {
			@Override
			public void onEnd() {
				doInitPlugin();
			}
		});
		pm.init();

	}
	private void doInitPlugin() {
		//消息推送登录
		String CID = BaseApplication.getLoginUserCustromID();
		// Push login happens only with a non-empty customer ID, a ready controller and no existing
		// connection for that ID, with the ID passed as both arguments; speech data init runs
		// regardless.
		if(!TextUtils.isEmpty(CID)){
			MessageControll mc = MessageControll.getInstance(this);
			if(mc.isReady() && !mc.isConnected(CID)){
				mc.login(CID,CID) ;
			}
		}
		//语音助手登录
		SpeechManager.getInstance(this).initData();

	}

	/**
	 * 获取app详细信息页面intent
	 */
	private Intent getAppDetailSettingIntent() {
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// GINGERBREAD and later use the app details settings action with a package URI; FROYO and
		// earlier open the settings class with a package-name extra. NEW_TASK is added in both
		// cases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName",
					getPackageName());
		}
		return localIntent;
	}



	private CommomDialog.OnCloseListener onCloseListener = new CommomDialog.OnCloseListener() {
		@Override
		public void onClick(Dialog dialog, boolean confirm) {
			// Confirm opens app settings and then dismisses; otherwise this listener leaves the
			// dialog open.
			if (confirm) {
				startActivity(getAppDetailSettingIntent());
				dialog.dismiss();
			}
		}
	};
	protected void showMsg(String msg) {

		// Null or empty messages show nothing.
		if (msg != null && msg.length() > 0)
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showProgress(String msg) {

		// Creates the dialog once and reuses it; the message changes only when a non-empty one is
		// passed, so the previous text remains otherwise.
		if (mProgress == null) {
			mProgress = CustomProgressDialog.createDialog(this);
			mProgress.setCanceledOnTouchOutside(false);
		}
		if (mProgress != null) {
			mProgress.show();
		}
		if (msg != null && msg.length() > 0) {
			mProgress.setMessage(msg);
		}

	}

	protected void cancelProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any update loading and unregisters the message callback before releasing the
		// statics.
		Update.cancelLoad();
		MessageControll.getInstance(this).unRegistMessageCallBack(callBack);
		if (mContext == this) {
			mContext = null;
			mTabHost = null;
		}
	}

}
