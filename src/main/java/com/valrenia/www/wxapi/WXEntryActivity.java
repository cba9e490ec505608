/*
 * Handles callbacks from WeChat. onCreate passes the launching intent to the WeChat API, which
 * calls back onReq for messages opened from WeChat and onResp for mini-program returns, login
 * authorization and share results. A successful login code goes through loadToken, which stores
 * the token and uid in mUser. loadUserInfo then fetches the profile, copies that token and uid
 * onto it, saves it, and spreads the login to EventBus subscribers, the pending LoginActivity
 * callback, push binding and analytics. Share success reports the share type, id and code kept in
 * preferences to the server through shareSuc.
 */
package com.valrenia.www.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.MediaType;

import cn.magicwindow.MLinkAPIFactory;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.orhanobut.logger.Logger;
import com.qq.gdt.action.GDTAction;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrenia.http.HttpClient;
import com.valrenia.http.builder.PostStringBuilder;
import com.valrenia.www.model.UserInfo;
import com.valrenia.www.home.AlertData;
import com.valrenia.www.model.event.LoginRefreshEvent;
import com.valrenia.www.model.home.LoginSuccessEvent;
import com.valrenia.www.activity.GoodsDetail2Activity;
import com.valrenia.www.activity.GoodsDetailActivity;
import com.valrenia.www.activity.LoginActivity;
import com.valrenia.www.activity.MainActivity;
import com.valrenia.www.fragment.HomeFragment;
import com.valrenia.www.util.AppManager;
import com.valrenia.www.util.EventTracker;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


  /**
   * Created in onCreate with the app id; its handleIntent dispatches to this activity's onReq and
   * onResp.
   */
  private IWXAPI api;
  /**
   * Shared between the two login requests: loadToken fills token and uid, and loadUserInfo copies
   * them onto the profile it parses, so loadUserInfo must run after loadToken has set them.
   */
  UserInfo mUser = new UserInfo();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

    // Parses the intent WeChat launched this activity with and calls back onReq or onResp on this
    // handler.
    api.handleIntent(getIntent(), this);
    // Registers this activity's annotations with the MLink API, which goToShowMsg later uses to
    // route the message's extInfo.
    MLinkAPIFactory.createAPI(this).registerWithAnnotation(this);
  }

  @Override public void onReq(BaseReq baseReq) {
    // A message opened from WeChat first has its extInfo routed through MLink.
    if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
      goToShowMsg((ShowMessageFromWX.Req) baseReq);
    }

    finish();
    // Its messageExt, when non-empty, is then handed to MainActivity as the "jump_url" extra; any
    // other request type just closes this activity.
    if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
      String url = ((ShowMessageFromWX.Req) baseReq).message.messageExt;
      if (!TextUtils.isEmpty(url)) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("jump_url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
    } else {
      finish();
    }
  }

  @Override public void onResp(BaseResp baseResp) {


    // Returning from a mini-program: a non-empty extMsg is routed inside the app by JumpRouter,
    // and an empty one just closes the screen.
    if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
      String extData = ((WXLaunchMiniProgram.Resp) baseResp).extMsg;
      if (!TextUtils.isEmpty(extData)) {
        JumpRouter.JumpPlatfrom(this, extData);
      }
      finish();
    } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
      Log.d("WXEntryTrace","____>"+baseResp);
      // Denied and cancelled authorizations show a toast, and only ERR_OK goes on to exchange the
      // code; any other error code shows nothing and just closes.
      switch (baseResp.errCode) {
        case BaseResp.ErrCode.ERR_AUTH_DENIED: {
          ToastUtil.showAtCenter(this, "用户拒绝授权", Toast.LENGTH_SHORT);
          break;
        }
        case BaseResp.ErrCode.ERR_USER_CANCEL:
          ToastUtil.showAtCenter(this, "用户取消授权", Toast.LENGTH_SHORT);
          break;
        case BaseResp.ErrCode.ERR_OK:
          // The auth code is exchanged in loadToken, whose callbacks run after this activity has
          // finished and use it only as a Context.
          final String code = ((SendAuth.Resp) baseResp).code;
          Log.e(getClass().getName(), "auth code received");
          loadToken(code);
          break;
      }
      finish();
      // Zero animations, so the activity closes without a visible transition.
      overridePendingTransition(0, 0);
    } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {

      // The cancel text is the default, so any error code not listed below shows "取消分享".
      String result = "取消分享";

      switch (baseResp.errCode) {
        case BaseResp.ErrCode.ERR_AUTH_DENIED: {
          result = "分享失败";
          break;
        }

        case BaseResp.ErrCode.ERR_USER_CANCEL: {
          result = "取消分享";
          break;
        }

        case BaseResp.ErrCode.ERR_OK:

          result = "分享成功";

          // The share is counted only when a logged-in user is stored; type and id come from the
          // "share_type" and "share_id" preferences, both "" when absent.
          if (PrefsStore.getmUser(this) != null) {
            shareSuc(PrefsStore.getString(WXEntryActivity.this, "share_type", ""),
                PrefsStore.getString(WXEntryActivity.this, "share_id", ""));
          }

          break;
      }

      finish();

      // The toast is shown after finish() using this activity as its Context.
      ToastUtil.showAtCenter(this, result, Toast.LENGTH_SHORT);
    } else {
      finish();
    }
  }

  /**
   * POSTs the auth code as the last path segment; the JSON response must carry token, uid, phone
   * and isNew.
   */
  private void loadToken(String code) {
    new NetworkRequest.RequestBuilder().configDefault(HttpClient.post()
        .url("https://www.shop.example/lsj/v1/weixin/native/" + code)).build().execute(new AuthAwareCallback() {
      @Override public void onResponse(String response, int id) {
        super.onResponse(response, id);
        try{
          // Has its own try block, so a failure here, such as a null channel, does not stop the
          // login below.
          HomeFragment.channel.invokeMethod("nf_event_type","nf_reload_home");
        }catch (Exception e){
          e.printStackTrace();
        }

        try {
          // getString and getInt throw JSONException on a missing key, which skips everything
          // after it: no user is stored and loadUserInfo is not called.
          JSONObject object = new JSONObject(response);
          mUser.token = object.getString("token");
          mUser.uid = object.getString("uid");
          String phone = object.getString("phone");
           PrefsStore.putString(WXEntryActivity.this, "phone", phone);
          // An empty phone sends the user to the add-mobile page, but the login still carries on.
          if(TextUtils.isEmpty(phone)){
            DeepLinkRouter.JumpByUrl(WXEntryActivity.this, "https://www.shop.example/add_mobile_number");
          }
          // isNew equal to 1 counts the login as a registration for tracking; any other value,
          // such as 0, does not.
          int is_new = object.getInt("isNew");
          if (is_new == 1) {
            EventTracker.traceRegisterEvent(WXEntryActivity.this,mUser.uid);
          }
          // Saves token and uid before the profile request; loadUserInfo later overwrites this
          // entry with the fuller profile.
          PrefsStore.setmUser(WXEntryActivity.this, mUser.toString());
          loadUserInfo();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * 存储用户数据
   */
  private void loadUserInfo() {
    // GETs the profile and parses it with fastjson; a null result falls back to mUser, and mUser's
    // token and uid always replace whatever the profile parsed.
    new NetworkRequest.RequestBuilder().configDefault(HttpClient.get()
        .url("https://www.shop.example/lsj/v1/user/profile")).build().execute(new AuthAwareCallback() {
      @Override public void onResponse(String response, int id) {
        UserInfo userInfo = com.alibaba.fastjson.JSONObject.parseObject(response, UserInfo.class);
        if (userInfo == null) {
          userInfo = mUser;
        }
        userInfo.token = mUser.token;
        userInfo.uid = mUser.uid;
        PrefsStore.setmUser(WXEntryActivity.this, userInfo.toString());
        EventBus.getDefault().post(new LoginSuccessEvent());
        // The action that asked for the login (LoginActivity.checkLogin) goes on now.
        if (LoginActivity.loginCallback != null) {
          // The static callback is cleared before it is invoked, so it fires at most once even if
          // onLogin starts another login.
          LoginActivity.LoginCallback loginCallback = LoginActivity.loginCallback;
          LoginActivity.loginCallback = null;
          loginCallback.onLogin();
        }
        upLoadAliPushDeviceId();
        // The LoginRefreshEvent is skipped only when the "activity_type" preference is 2; a
        // missing value reads as 0 and still posts it.
        if (PrefsStore.getInt(WXEntryActivity.this, "activity_type", 0) != 2){
          EventBus.getDefault().post(new LoginRefreshEvent());
        }

        Activity activity = AppManager.getAppManager().currentActivity();
        // AlertData is posted only when the top activity is one of the two goods detail screens.
        if (activity != null && (activity instanceof GoodsDetail2Activity || activity instanceof GoodsDetailActivity)){
          EventBus.getDefault().post(new AlertData());
        }
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // The push account is bound only when a push service exists and the uid is non-empty; the
        // callbacks only log.
        if (pushService != null && userInfo != null && !TextUtils.isEmpty(userInfo.uid)) {
          pushService.bindAccount(userInfo.uid, new CommonCallback() {
            @Override public void onSuccess(String s) {
              if (!TextUtils.isEmpty(s)) {
                Logger.e(getClass().getName(), s);
              }
            }

            @Override public void onFailed(String s, String s1) {
              if (!TextUtils.isEmpty(s)) {
                if (!TextUtils.isEmpty(s))
                  Logger.e(getClass().getName(), s + s1);
              }
            }
          });
        }
        //绑定用户信息
        MANServiceProvider.getService().getMANAnalytics().updateUserAccount(userInfo.uid, userInfo.uid);
        EventTracker.traceLoginShareEvent(WXEntryActivity.this,userInfo);

        try {
          // Reports a "login" action carrying user_id to GDTAction.
          JSONObject jsonData = new JSONObject();
          jsonData.put("user_id",userInfo.uid);
          GDTAction.logAction("login", jsonData);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      // Only delegates to the base callback, so the token and uid saved by loadToken stay stored
      // without a profile.
      @Override public void onError(Call call, Exception e, int id) {
        super.onError(call, e, id);

      }
    });
  }

  /**
   * 上传阿里推送设备号
   */
  private void upLoadAliPushDeviceId() {
    // Sends the stored "alipushdeviceid" preference (empty string if never set) as device_num in a
    // JSON body; the response gets only the base handling.
    JSONObject jo = new JSONObject();
    try {
      jo.put("device_num", PrefsStore.getString(this, "alipushdeviceid", ""));
    } catch (Exception e) {
      e.printStackTrace();
    }
    new NetworkRequest.RequestBuilder().configDefault(HttpClient.postString()
        .mediaType(MediaType.parse("application/json"))
        .content(jo.toString())
        .url("https://www.shop.example/lsj/v3/device_num/add")).build().execute(new AuthAwareCallback() {
      @Override public void onResponse(String response, int id) {
        super.onResponse(response, id);
      }
    });
  }

  /**
   * POSTs a JSON share record; entity_id is added only for a non-empty shareId, e.g. type "goods"
   * with id "" gives just type and share_code, the code being "" when unset.
   */
  private void shareSuc(String shareType, String shareId) {
    String sharecode = PrefsStore.getString(this, "share_code", "");
    com.alibaba.fastjson.JSONObject jo = new com.alibaba.fastjson.JSONObject();
    PostStringBuilder builder = null;
    if (!"".equals(shareId)) {
      jo.put("type", shareType);
      jo.put("entity_id", shareId);
      jo.put("share_code", sharecode);
      builder =
          HttpClient.postString().content(jo.toString()).mediaType(MediaType.parse("application/json; charset=utf-8"));
    } else {
      jo.put("type", shareType);
      jo.put("share_code", sharecode);
      builder =
          HttpClient.postString().content(jo.toString()).mediaType(MediaType.parse("application/json; charset=utf-8"));
    }

    new NetworkRequest.RequestBuilder().configDefault(builder.url("https://www.shop.example/lsj/v1/union/share_inc"))
        .build()
        .execute(new AuthAwareCallback() {
          @Override public void onResponse(String response, int id) {
            super.onResponse(response, id);
          }
        });
  }

  /**
   * 将微信传来的扩展信息交给魔窗路由
   *
   * @param req
   */

  void goToShowMsg(ShowMessageFromWX.Req req) {
    WXMediaMessage wxMsg = req.message;
    // Assumes the message carries a WXAppExtendObject; its extInfo is parsed as a URI and handed
    // to the MLink router.
    WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
    String magicUrl = obj.extInfo;
    MLinkAPIFactory.createAPI(this).router(Uri.parse(magicUrl));
  }
}
