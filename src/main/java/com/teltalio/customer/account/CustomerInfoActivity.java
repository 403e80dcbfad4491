/*
 * Shows the merchant's account page. It has balance and business-area amounts that can be masked,
 * a status label, promotion counts, a row of dismissible hints at the top, and entries that open
 * other screens. onCreate binds the views and click handlers. onResume redraws the hints and, when
 * logged in, runs two background tasks. Their results fill the balance and BusinessAreaMoney
 * fields and update the shared login user held by BaseApplication. Nearly every click checks login
 * first and sends logged-out users to the login screen. Each background task is built once on
 * first use and re-run on later calls, so its inner response fields carry over between runs.
 */
package com.teltalio.customer.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gongwen.marqueen.MarqueeFactory;
import com.teltalio.bean.CustomerBean;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.account.dailytable.DailyTableActivity;
import com.teltalio.customer.account.detial.AccountDetialActivity;
import com.teltalio.customer.account.expensehistory.ExpenseHistoryActivity;
import com.teltalio.customer.account.paymenthistory.PaymentHistoryActivityNEW;
import com.teltalio.customer.account.promotion.PromotionMemberActivity;
import com.teltalio.customer.account.promotion.PromotionProfitActivity;
import com.teltalio.customer.account.settlement.TodaySettlementActivity;
import com.teltalio.customer.enty.Customer;
import com.teltalio.customer.enty.CustomerInfo;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.login.ResponseLogin;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.permission.BaseRequestPermissionActivity;
import com.teltalio.customer.permission.RequestPermissionProcess;
import com.teltalio.customer.permission.UpdateVersionController;
import com.teltalio.customer.permission.topview.NoticeMF;
import com.teltalio.customer.permission.topview.TopView;
import com.teltalio.customer.permission.type.HomeTopShowType;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.tools.AboutActivity;
import com.teltalio.customer.tools.MessageActivity;
import com.teltalio.customer.tools.QaActivity;
import com.teltalio.customer.tools.SystemSettingActivity;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CustomerInfoActivity extends BaseRequestPermissionActivity implements View.OnClickListener, NoticeMF.TopViewCancelListener {

  private TextView customer_account, customer_status, account_money, account_money2, share_profit, total_number;
  private RelativeLayout containt;
  private ImageView iv_switch, ivHead;
  private LinearLayout account_profile;
  private LinearLayout account_credit;

  /**
   * Set only when more than one hint row is drawn; it holds the rows the marquee flips through.
   */
  private MarqueeFactory<RelativeLayout, Map<HomeTopShowType.HomeTopType, String>> marqueeFactory;
  /**
   * Built on first use by getAccountInformation and reused for every later account-information
   * request.
   */
  private CustomerAsyncTask task = null;
  /**
   * The reused account-information task reads this in onPrepare at each run, so it carries the
   * latest getAccountInformation argument into that task.
   */
  private boolean isRefursh = true;
  /**
   * Built on first use by getAccountBalance; one run loads both the balance and the credit info.
   */
  private CustomerAsyncTask mTask = null;
  private String BusinessAreaMoney;
  private String balance;
  /**
   * Order items from every successful account-information load are appended here and never cleared
   * in this class, so repeated resumes keep adding to it.
   */
  private List<CustomerInfo> orders = new ArrayList<CustomerInfo>();
  private CustomerAsyncTask mActiveCustomerTask;
  /**
   * Hint rows for the top area; onResume replaces the list and topCancel shrinks it.
   */
  private List<Map<HomeTopShowType.HomeTopType, String>> topRows;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.customer_info);
    onRequest();
    init();
  }

  @Override
  public void onClick(View v) {

    // Each branch returns after handling its view; an id that matches no branch does nothing.
    int i = v.getId();
    // The name text and the head image only act for logged-out users, opening login; when logged
    // in, a click on them does nothing.
    if (i == R.id.customer_account) {
      if (!BaseApplication.isLogin()) {
        gotoLogin();
      }
      return;

    } else if (i == R.id.account_passwd) {
      if (BaseApplication.isLogin()) {
        startActivity(new Intent(this, PwdManagerActivity.class));

      } else {
        gotoLogin();
      }
      return;

    } else if (i == R.id.account_credit) {
      if (BaseApplication.isLogin()) {
        startActivity(new Intent(this, CreditInfoActivity.class));
      } else {
        gotoLogin();
      }
      return;

    } else if (i == R.id.account_payhistory) {
      if (BaseApplication.isLogin()) {
        startActivity(new Intent(this, PaymentHistoryActivityNEW.class));
      } else {
        gotoLogin();
      }
      return;

    } else if (i == R.id.account_accountdetail) {
      if (BaseApplication.isLogin()) {
        startActivity(new Intent(this, AccountDetialActivity.class));
      } else {
        gotoLogin();
      }
      return;

    } else if (i == R.id.account_consumehistory) {// 消费记录
      if (BaseApplication.isLogin()) {
        startActivity(new Intent(this, ExpenseHistoryActivity.class));
      } else {
        gotoLogin();
      }
      return;

    } else if (i == R.id.ivHead) {
      if (!BaseApplication.isLogin()) {
        gotoLogin();
      }
      return;

    } else if (i == R.id.account_dailytable) {
      if (BaseApplication.isLogin()) {
        startActivity(new Intent(this, DailyTableActivity.class));
      } else {
        gotoLogin();
      }
      return;

    } else if (i == R.id.customer_status) {
      if (BaseApplication.isLogin()) {
        // Only status "20" starts activation; a logged-in user with any other status gets no
        // effect from the click.
        if (BaseApplication.getLoginUser().getStatus().equals("20")) {
          activeCustomer();
        }
      } else {
        gotoLogin();
      }
      return;

    } else if (i == R.id.account_profile) {
      if (BaseApplication.isLogin()) {
        // Without storage permission the share screen is not opened; the inherited onCheckResult
        // is called with GO_SETTING for the write-storage permission instead.
        if (RequestPermissionProcess.getInstance(this).checkPermission(RequestPermissionProcess.STORAGE_PERMISSION))
          startActivity(new Intent(this, ShareActivity.class));
        else
          onCheckResult(GO_SETTING, "android.permission.WRITE_EXTERNAL_STORAGE");
      } else {
        gotoLogin();
      }
      return;

    } else if (i == R.id.account_message) {
      if (BaseApplication.isLogin()) {
        startActivity(new Intent(this, MessageActivity.class));
      } else {
        gotoLogin();
      }
      return;

    } else if (i == R.id.account_qa) {
      if (BaseApplication.isLogin()) {
        startActivity(new Intent(this, QaActivity.class));
      } else {
        gotoLogin();
      }
      return;
    } else if (i == R.id.account_setting) {
      if (BaseApplication.isLogin()) {
        startActivity(new Intent(this, SystemSettingActivity.class));
      } else {
        gotoLogin();
      }
      return;

    } else if (i == R.id.account_settlement) {
      if (BaseApplication.isLogin()) {
        startActivity(new Intent(this, TodaySettlementActivity.class));
      } else {
        gotoLogin();
      }
      return;

    } else if (i == R.id.iv_switch) {

      if (BaseApplication.isLogin()) {
        // Flips the persisted show/hide choice, then redraws the amounts; for example, going from
        // shown to hidden puts "*** ***" in both amount fields.
        BaseApplication.onSaveAccountShowIndex(!BaseApplication.getAccountShowIndex());
        showAccount();
      } else {
        gotoLogin();
      }
      return;    } else if (i == R.id.customer_about) {
      if (BaseApplication.isLogin()) {
        startActivity(new Intent(this, AboutActivity.class));
      } else {
        gotoLogin();
      }
      return;
    } else if (i == R.id.contact_customer_service) {
      if (BaseApplication.isLogin()) {
        showCallDialog();
      } else {
        gotoLogin();
      }
      return;
    } else if (i == R.id.prmotionprofit) {
      if (BaseApplication.isLogin()) {
        startActivity(new Intent(this, PromotionProfitActivity.class));
      } else {
        gotoLogin();
      }
      return;
    } else if (i == R.id.prmotionmember) {
      if (BaseApplication.isLogin()) {
        startActivity(new Intent(this, PromotionMemberActivity.class));
      } else {
        gotoLogin();
      }
      return;
    }
  }

  private void toP2P() {
    if (BaseApplication.isLogin()) {
      ResponseLogin mLoginUser = BaseApplication.getLoginUser();
      // Starts the app-wide P2P component with the customer id, P2P account id and server address;
      // logged-out users are sent to login with MainActivity as the target.
      BaseApplication.getInstance().mP2P.start(mLoginUser.getCustomerID(), mLoginUser.getP2PAccountID(), BaseApplication.serverIP, CustomerInfoActivity.this);
    } else {
      LoginActivity.lanuch(CustomerInfoActivity.this, MainActivity.class, null);
    }
  }

  /**
   * Every id handled in onClick is registered here, so a new branch in onClick also needs a
   * registration here or it never fires.
   */
  private void init() {
    containt = (RelativeLayout) findViewById(R.id.topHintView);
    customer_account = (TextView) findViewById(R.id.customer_account);
    customer_status = (TextView) findViewById(R.id.customer_status);
    account_money2 = (TextView) findViewById(R.id.account_money2);
    account_money = (TextView) findViewById(R.id.account_money);
    iv_switch = (ImageView) findViewById(R.id.iv_switch);
    ivHead = (ImageView) findViewById(R.id.ivHead);
    share_profit = (TextView) findViewById(R.id.share_profit);
    total_number = (TextView) findViewById(R.id.total_number);
    account_profile = (LinearLayout) findViewById(R.id.account_profile);
    findViewById(R.id.account_message).setOnClickListener(this);
    findViewById(R.id.account_qa).setOnClickListener(this);
    findViewById(R.id.contact_customer_service).setOnClickListener(this);
    findViewById(R.id.customer_about).setOnClickListener(this);
    findViewById(R.id.account_settlement).setOnClickListener(this);
    findViewById(R.id.account_dailytable).setOnClickListener(this);
    findViewById(R.id.account_payhistory).setOnClickListener(this);
    findViewById(R.id.account_accountdetail).setOnClickListener(this);
    findViewById(R.id.account_setting).setOnClickListener(this);
    findViewById(R.id.account_credit).setOnClickListener(this);
    findViewById(R.id.account_passwd).setOnClickListener(this);
    findViewById(R.id.prmotionmember).setOnClickListener(this);
    findViewById(R.id.prmotionprofit).setOnClickListener(this);
    findViewById(R.id.account_consumehistory).setOnClickListener(this);
    customer_status.setOnClickListener(this);
    iv_switch.setOnClickListener(this);
    ivHead.setOnClickListener(this);
    account_profile.setOnClickListener(this);
    customer_account.setOnClickListener(this);
  }

  private void gotoLogin() {
    // MainActivity is passed as the screen to open after login, with no extras.
    LoginActivity.lanuch(CustomerInfoActivity.this, MainActivity.class, null);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The list is replaced on every resume, so removals made by topCancel last only until the next
    // reload.
    topRows = HomeTopShowType.getTopShowTypes(this);
    drawTopHint();
    if (BaseApplication.isLogin()) {
      // Passing false keeps the progress message off for this routine load.
      getAccountInformation(false);
      getAccountBalance();
    } else {
      // Logged out: the amounts are masked, placeholder name and status texts prompt a login, and
      // the promotion counts are hidden.
      showAccount();
      appendText(customer_account, "", "未登录");
      appendText(customer_status, "", "点击登录个人账号");
      share_profit.setVisibility(View.GONE);
      total_number.setVisibility(View.GONE);
    }

  }

  /**
   * One hint row is drawn as text, several as a marquee that flips through them.
   */
  private void drawTopHint() {
    // Clearing first keeps repeated calls from onResume and topCancel from stacking hint views; an
    // empty list leaves the area empty.
    containt.removeAllViews();
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    TopView topView = new TopView(this, this);
    if (topRows.size() == 1) {
      topView.drawTopTextView(topRows, 1, containt, params);
    } else if (topRows.size() > 1) {
      topView.drawTopMarqueeView(topRows, 1, containt, params);
      marqueeFactory = topView.getMarqueeFactory();
      marqueeFactory.setData(topRows);
    }
  }

  @Override
  public void topCancel(Map<HomeTopShowType.HomeTopType, String> data) {
    // Removal matches by Map equality, so the row equal to the cancelled data goes. For example,
    // cancelling one of two rows switches the area from marquee to plain text on the redraw.
    topRows.remove(data);
    drawTopHint();
  }

  @Override
  public void goPermissionManager(HomeTopShowType.HomeTopType homeTopType) {
    // Permission opens the inherited settings path, Notyfication opens the app's notification
    // settings, and Update starts the version update; other types do nothing.
    if (homeTopType == HomeTopShowType.HomeTopType.Permission) {
      goSetting();
    } else if (homeTopType == HomeTopShowType.HomeTopType.Notyfication) {
      startActivityForResult(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
          .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()), GO_NOTIFICATION);
    } else if (homeTopType == HomeTopShowType.HomeTopType.Update) {
      UpdateVersionController.getUpVersionController(this).updateVersion();
    }
  }

  private void appendText(TextView tv, String prefix, String content) {
    // A null content leaves the view's current text untouched; otherwise the prefix is prepended
    // as-is, so "" and "abc" give "abc".
    if (content != null)
      tv.setText(prefix + content);
  }

  private void getAccountBalance() {
    // The task is built once and reused, so every onResume re-runs the same instance; each run
    // clears customerInfoResponse first, so no earlier run's credit info is applied again.
    if (mTask == null) {
      mTask = new CustomerAsyncTask(CustomerInfoActivity.this) {
        Response res;
        Response customerInfoResponse;

        @Override
        public void doInBack() {
          customerInfoResponse = null;
          // If the balance call throws, the credit call is skipped and customerInfoResponse stays
          // null. If only the credit call throws, the successful balance in res is replaced by the
          // failure, so neither result is applied.
          try {
            res = CustomerInfoActivity.this.getApi().getAccountBalance(CustomerInfoActivity.this, BaseApplication.getLoginUser().getCustomerID());
            customerInfoResponse = CustomerInfoActivity.this.getApi().getCreditInfo(CustomerInfoActivity.this, BaseApplication.getLoginUser().getCustomerID());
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
          // For this request a flag of 1 marks success.
          if (res.flag == 1) {
            balance = ((JSONObject) res.data).optString("balance");
            BusinessAreaMoney = ((JSONObject) res.data).optString("BusinessAreaMoney");
            // An empty BusinessAreaMoney is shown as "0.00"; balance gets no such default.
            if (StringUtil.isEmpty(BusinessAreaMoney)) {
              BusinessAreaMoney = "0.00";
            }
            showAccount();
            BaseApplication.getLoginUser().setBalance(balance);
          }

          if (customerInfoResponse != null && customerInfoResponse.flag == 1) {
            // The credit response data is an array of JSON objects, and only the first becomes the
            // Customer. It then refreshes the login user's name, balance, ids and status before
            // the labels are redrawn.
            JSONObject[] customerInfo = (JSONObject[]) customerInfoResponse.data;
            Customer customer = new Customer(customerInfo[0]);
            ResponseLogin loginUser = BaseApplication.getLoginUser();
            BaseApplication.getLoginUser().setCustomer(customer);
            loginUser.setCustomerName(customer.getCustomerName());
            loginUser.setBalance(customer.getBalanceMoney());
            loginUser.setIds(customer.getIDs());
            loginUser.setStatus(customer.getStatus());
            putUserInfo();
          }
        }
      };
    }
    mTask.excute();

  }


  private void activeCustomer() {
    if (mActiveCustomerTask == null) {
      mActiveCustomerTask = new CustomerAsyncTask(CustomerInfoActivity.this) {
        Response res;

        @Override
        public void onPrepare() {
          // The progress message is set before the base preparation runs.
          setMessage("正在激活商户,请稍等...");
          super.onPrepare();
        }

        @Override
        public void doInBack() {
          try {
            res = CustomerInfoActivity.this.getApi().activeCustomer(CustomerInfoActivity.this, BaseApplication.getLoginUser().getCustomerID());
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
          // Here flag 0 is failure and any other flag counts as success.
          if (res.flag == 0) {
            CustomerInfoActivity.this.showMsg(res.errorMsg);
          } else {
            // The status becomes "3" in memory, and the saved login JSON gets the same change so
            // the stored copy matches. If rewriting it fails, a message asks for a new login and
            // the status label is left unchanged.
            BaseApplication.getLoginUser().setStatus("3");
            String logUserInfo = BaseApplication.getLoginUser().responseData;
            JSONObject jsonObject;
            try {
              jsonObject = new JSONObject(logUserInfo);
              jsonObject.put("status", "3");
              BaseApplication.saveLoginUser(jsonObject.toString());
            } catch (Exception e) {
              e.printStackTrace();
              CustomerInfoActivity.this.showMsg("激活成功!更新状态失败，请重新登录商户");
              return;
            }
            CustomerInfoActivity.this.showMsg("激活成功!");
            customer_status.setText(CustomerBean.getStatusName(BaseApplication.getLoginUser().getStatus()));
          }
        }
      };
    }
    mActiveCustomerTask.excute();
  }

  private void getAccountInformation(boolean refresh) {
    isRefursh = refresh;
    if (task == null) {
      task = new CustomerAsyncTask(CustomerInfoActivity.this) {
        Response res = null;

        @Override
        public void onPrepare() {
          // Only a refresh call shows the progress message.
          if (isRefursh) {
            setMessage("正在获取数据...");
          }
          super.onPrepare();
        }

        @Override
        public void doInBack() {
          try {
            res = CustomerInfoActivity.this.getApi().getMerchant_Account_Information(CustomerInfoActivity.this, BaseApplication.getLoginUser().getCustomerID());

          } catch (PayException e) {
            e.printStackTrace();
            res = new Response();
            // This request uses the opposite convention, where 0 is success, so a thrown
            // PayException becomes flag 1 and its message is shown.
            res.flag = 1;
            res.errorMsg = e.getMessage();
          }

        }

        @Override
        public void onPosExcute() {
          super.onPosExcute();
          if (res.flag == 0) {
            JSONObject jsonObject = (JSONObject) res.data;
            parsJson(jsonObject);
          } else {
            CustomerInfoActivity.this.showMsg(res.errorMsg);
          }

        }

      };
    }
    task.excute();

  }

  /**
   * A null object changes nothing. Otherwise the base orders are appended to orders, and the
   * promotion counts and balance come from the parsed CustomerInfo.
   */
  private void parsJson(JSONObject jsonObject) {
    List<CustomerInfo> temp = null;
    CustomerInfo info = null;
    if (jsonObject != null) {
      temp = CustomerInfo.getBaseOrders(jsonObject);
      info = new CustomerInfo(jsonObject);
    }

    if (temp != null && temp.size() > 0) {
      orders.addAll(temp);
    }
    if (info != null) {
      showData(info);
    }

  }

  private void putUserInfo() {
    appendText(customer_account, "", BaseApplication.getLoginUser().getCustomerName());
    // The status name and the activation-state name are joined by a space. setText is called
    // directly, so unlike the name line it always overwrites the label.
    customer_status.setText(CustomerBean.getStatusName(BaseApplication.getLoginUser().getStatus()) + " " + CustomerBean.getActiveStatus(BaseApplication.getLoginUser().getActiveStatus()));
    // A promotion flag of "1" shows the share entry; any other value hides it.
    if (BaseApplication.isPromotion().equals("1")) {
      account_profile.setVisibility(View.VISIBLE);
    } else {
      account_profile.setVisibility(View.GONE);
    }
  }

  private void showAccount() {
    // Amounts appear only when logged in with the saved switch on; every other case shows the mask
    // and the hidden-switch image.
    if (BaseApplication.isLogin()) {
      if (BaseApplication.getAccountShowIndex()) {
        iv_switch.setBackgroundResource(R.drawable.account_switch_visible);
        // These show whatever the last load stored in balance and BusinessAreaMoney; before any
        // load they are unset.
        account_money.setText(balance);
        account_money2.setText(BusinessAreaMoney);
      } else {
        iv_switch.setBackgroundResource(R.drawable.account_switch_gone);
        account_money.setText("*** ***");
        account_money2.setText("*** ***");
      }
    } else {
      iv_switch.setBackgroundResource(R.drawable.account_switch_gone);
      account_money.setText("*** ***");
      account_money2.setText("*** ***");
    }
  }

  private void showCallDialog() {
    final Dialog dlg = new AlertDialog.Builder(this).create();
    // The dialog is shown before its window content is set, because AlertDialog installs its own
    // layout when first shown and would replace content set earlier.
    dlg.show();
    Window window = dlg.getWindow();
    window.setContentView(R.layout.dialog_style_1);
    TextView message = (TextView) window.findViewById(R.id.dialog_message);
    message.setText(getString(R.string.call_customservice));
    TextView ok = (TextView) window.findViewById(R.id.btn_ok);
    ok.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // ACTION_DIAL only opens the dialer with the number filled in, without placing a call. If
        // no app can handle it, startActivity throws and the message is shown instead; the dialog
        // closes in both cases.
        String tel = getResources().getString(R.string.companyphone);
        try {
          Uri telUri = Uri.parse("tel:" + tel);
          Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
          startActivity(intent);
        } catch (Exception e) {
          showMsg("该设备不支持拨号");

        }
        dlg.cancel();
      }
    });

    TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
    cancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dlg.cancel();
      }
    });
  }

  private void showData(CustomerInfo info) {
    // balance is updated here but not redrawn; it appears on the next showAccount call. The counts
    // are wrapped, so a total of 5 and a profit of 12.50 give "(5人)" and "(￥12.50)".
    balance = info.getMoney();
    appendText(total_number, "", "(" + info.getPromotionInfo().getTotal() + "人)");
    appendText(share_profit, "", "(￥" + info.getPromotionInfo().getProfit() + ")");
    total_number.setVisibility(View.VISIBLE);
    share_profit.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(Dialog dialog, boolean rightClick) {
    super.onClick(dialog, rightClick);
    dialog.dismiss();
    if (rightClick) {
      goSetting();
    }
  }


}
