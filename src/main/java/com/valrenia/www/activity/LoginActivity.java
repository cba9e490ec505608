/*
 * Shows a login screen that starts a WeChat authorization request when its tap area is pressed,
 * plus two red links that open the user agreement and privacy policy in X5WebViewActivity. Callers
 * go through the static checkLogin: with no stored user it parks their callback in the static
 * loginCallback field and opens this screen; otherwise it runs the callback at once. The tap
 * handler sends the request through BaseApplication.iwxapi and then closes this screen.
 */
package com.valrenia.www.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

public class LoginActivity extends Activity {
    private RelativeLayout container;
    private TextView wechat,tv_proticol,tv_proticols;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Sets bottom gravity on the window's own layout parameters object.
        WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        bindView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Strips everything up to the last dot, e.g. "activity.LoginActivity" becomes
        // "LoginActivity"; with no dot, lastIndexOf gives -1 and the whole name is kept.
        PrefsStore.addActivityToStatck(getLocalClassName().substring(getLocalClassName().lastIndexOf(".") + 1));
    }

    private void bindView(){
        wechat = (TextView) findViewById(R.id.wechat);
        container = (RelativeLayout) findViewById(R.id.container_wechat);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the container ignores further taps while the request is being sent.
                container.setClickable(false);
                wechat.setText("正在登录...");
                WXLogin();
                // finish runs whether or not WXLogin sent a request, so the screen closes even
                // after the not-installed toast.
                finish();
            }
        });
        //用户协议
        tv_proticol = (TextView) findViewById(R.id.tv_proticol);
        SpannableString s = new SpannableString("登录即代表您同意《用户协议》与");
        // Indices 8 to 14 cover the seven characters from 《 through 》, e.g. index 8 is 《 and 14 is
        // the trailing 与, which is excluded.
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),8,14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The ClickableSpan repaints in the same red without an underline, so the link matches the
        // colored span instead of the default link style.
        s.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff0000"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                gotoHtml("https://www.app.example/protocol/user");
            }

        }, 8, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_proticol.setText(s);
        // LinkMovementMethod is what routes taps on the text to ClickableSpan.onClick; without it
        // the spans are only colored.
        tv_proticol.setMovementMethod(LinkMovementMethod.getInstance());

        //隐私政策
        tv_proticols = (TextView) findViewById(R.id.tv_proticols);
        SpannableString s1 = new SpannableString("《隐私政策》 ");
        // Range 0 to 6 covers 《隐私政策》 and leaves the trailing space at index 6 out of the link.
        s1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),0,6,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        s1.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff0000"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                gotoHtml("https://www.app.example/protocol/privacy");
            }

        }, 0,6,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_proticols.setText(s1);
        tv_proticols.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * Opens the given address in X5WebViewActivity under the "weburl" extra.
     */
    public void gotoHtml(String weburl) {
        // 立即跳转
        Intent intent = new Intent(this, X5WebViewActivity.class);
        intent.putExtra("weburl", weburl);
        startActivity(intent);

    }


    /**
     * The action waiting for a login (set by checkLogin); WXEntryActivity runs it once the login
     * has completed and clears it.
     */
    public static LoginCallback loginCallback;

    public static interface LoginCallback {
        void onLogin();
    }

    /**
     * With no stored user, the callback is kept in the static field and the login screen is
     * opened; otherwise the callback runs synchronously here.
     */
    public static void checkLogin(Context context, LoginCallback loginCallback) {
        if (PrefsStore.getmUser(context) == null) {
            LoginActivity.loginCallback = loginCallback;
            Intent intent = new Intent(context, LoginActivity.class);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK on
            // Android, or startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            loginCallback.onLogin();
        }
    }

    /**
     * 微信登陆
     */
    public void WXLogin() {
        if (isWXAppInstalledAndSupported()) {
            final SendAuth.Req req = new SendAuth.Req();
            // Requests user-info scope; state is sent with the request.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            BaseApplication.iwxapi.sendReq(req);
        } else {
            ToastUtil.showAtCenter(this, "还没有安装微信客户端", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Checks only whether the app is installed.
     */
    private boolean isWXAppInstalledAndSupported() {
        return BaseApplication.iwxapi.isWXAppInstalled();
    }
}
