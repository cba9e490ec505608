/*
 * Receives WeChat Pay results. onCreate and onNewIntent pass the intent to the WeChat API, which
 * calls onResp with the payment response. The order number sn is read from preferences keyed by
 * the prepay id, so whatever starts the payment must store it under that key. On success it takes
 * one of three paths: a membership payment event, a balance ("diff") payment shown by a dialog and
 * confirmed through queryDiffPay, or a normal order confirmed through queryPay that then opens
 * order detail. Cancel and failure open the failure screen unless the "h5_member" flag is set, and
 * that flag is cleared whenever it was found set.
 */
package com.valrenia.www.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.RequestBody;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.bus.MemberPaySuccessEvent;
import com.valrenia.www.home.PayResult;
import com.valrenia.www.model.share.OrderRefreshEvent;
import com.valrenia.www.activity.CheckLoginActivity;
import com.valrenia.www.activity.ConfirmOrderActivity;
import com.valrenia.www.activity.OrderDetailActivity;
import com.valrenia.www.activity.OrderDetailAlphaActivity;
import com.valrenia.www.activity.PayFailedActivity;
import com.valrenia.www.customerview.dialog.PayDiffSuccessDialog;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppManager;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends CheckLoginActivity implements IWXAPIEventHandler {

  private IWXAPI api;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is set before setContentView so the layout inflates with it.
    setTheme(R.style.Transparent);
    setContentView(R.layout.activity_wx_result);
    api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    api.handleIntent(getIntent(), this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Replacing the intent keeps getIntent() current when a result reaches an instance that
    // already exists.
    setIntent(intent);
    api.handleIntent(intent, this);
  }

  @Override public void onReq(BaseReq req) {
  }

  @Override public void onResp(final BaseResp resp) {
    // Assumes every response that arrives here is a PayResp.
    final PayResp payResp = (PayResp) resp;
    // Empty string when no order number was stored for this prepay id.
    final String sn = PrefsStore.getString(this, payResp.prepayId, "");
    if (resp.errCode == 0) {//成功
      if (PrefsStore.getBoolean(this, "h5_member", false)) {
        PrefsStore.putBoolean(this,"h5_member",false);
        EventBus.getDefault().post(new MemberPaySuccessEvent());
      } else if (TextUtils.equals("diff", payResp.extData)) {
        // The dialog's dismissal opens order detail and finishes; the early return keeps this
        // activity alive while the dialog shows, and queryDiffPay runs alongside it.
        PayDiffSuccessDialog diffSuccessDialog = new PayDiffSuccessDialog(this);
        diffSuccessDialog.show();
        diffSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override public void onDismiss(DialogInterface dialog) {
            gotoOrderDetailActivity(sn);
            finish();
          }
        });
        queryDiffPay(sn);
        return;
      } else {
        queryPay(sn);
      }

      finish();
    } else if (resp.errCode == -2) {
      ToastUtil.showAtCenter(this,"您已取消支付");
      if (PrefsStore.getBoolean(this, "h5_member", false)) {
        PrefsStore.putBoolean(this,"h5_member",false);
        finish();
      } else {
        gotoPayFailedActivity(sn);
      }
    } else {
      if (PrefsStore.getBoolean(this, "h5_member", false)) {
        PrefsStore.putBoolean(this,"h5_member",false);
        finish();
      } else {
        gotoPayFailedActivity(sn);
      }
    }
  }

  /**
   * 查询尾款支付
   */
  private void queryDiffPay(final String sn) {
    // PUTs an empty body with sn as a query parameter; success posts PayResult and
    // OrderRefreshEvent, while errors are only logged, and navigation comes from the dialog.
    new NetworkRequest.RequestBuilder().configDefault(HttpClient.put().requestBody(RequestBody.create(null, ""))
        .url("https://www.shop.example/lsj/v3/order/diff_pay_success" + "?sn=" + sn)).build().execute(new AuthAwareCallback() {
      @Override public void onResponse(String response, int id) {
        super.onResponse(response, id);
        EventBus.getDefault().post(new PayResult(false, true));
        EventBus.getDefault().post(new OrderRefreshEvent());
        Log.e("WXPayEntryActivity", "支付成功");
      }

      @Override public void onError(Call call, Exception e, int id) {
        super.onError(call, e, id);
        Log.e("WXPayEntryActivity", "支付失败");
      }
    });
  }


  /**
   * 查询支付
   */
  private void queryPay(final String sn) {
    // POSTs sn as a query parameter; only a successful response refreshes orders and opens order
    // detail, and failures get only the base callback's handling.
    new NetworkRequest.RequestBuilder().configDefault(HttpClient.post()
        .url("https://www.shop.example/lsj/v1/order/pay_succeed" + "?sn=" + sn)).build().execute(new AuthAwareCallback() {
      @Override public void onResponse(String response, int id) {
        super.onResponse(response, id);
        finish();
        EventBus.getDefault().post(new PayResult(false, true));
        EventBus.getDefault().post(new OrderRefreshEvent());
        gotoOrderDetailActivity(sn);
      }
    });
  }

  /*跳转到订单详情页面*/
  private void gotoOrderDetailActivity(String sn) {
    Intent intent = new Intent(this, OrderDetailAlphaActivity.class);
    intent.putExtra(OrderDetailActivity.SN, sn);
    intent.putExtra(OrderDetailAlphaActivity.REDBIG, true);
    intent.putExtra(OrderDetailAlphaActivity.ONECENT, true);
    // Closes ConfirmOrderActivity if it is in the stack, so it does not sit under the new detail
    // screen.
    if (AppManager.getAppManager().existActivity(ConfirmOrderActivity.class)) {
      AppManager.getAppManager().finishActivity(ConfirmOrderActivity.class);
    }
    startActivity(intent);
  }

  /*跳转到支付失败界面*/
  private void gotoPayFailedActivity(String sn) {
    // Passes sn, possibly "", to the failure screen and closes this one.
    Intent payFailedIntent = new Intent(this, PayFailedActivity.class);
    payFailedIntent.putExtra("sn", sn);
    startActivity(payFailedIntent);
    finish();
  }
}
