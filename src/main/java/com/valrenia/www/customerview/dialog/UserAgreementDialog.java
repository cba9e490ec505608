/*
 * Shows the user-agreement dialog: a fixed summary text, plus a line in which the two bracketed
 * titles are tappable links to the agreement and privacy pages. Tapping the confirm button stores
 * the "first_in" preference as false and closes the dialog. All of the views and spans are built
 * in initView, which runs from onCreate after the layout is set.
 */
package com.valrenia.www.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.PrefsStore;

public class UserAgreementDialog extends Dialog {

    private Context context;
    TextView agreementDesc;
    TextView agreementPolicy;
    TextView dialogConfirm;

    public UserAgreementDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.user_agreement_layout);

        initView();
    }

    private void initView() {
        agreementDesc = (TextView) findViewById(R.id.agreement_Desc);
        agreementPolicy = (TextView) findViewById(R.id.agreement_policy);
        dialogConfirm = (TextView) findViewById(R.id.dialog_confirm);
        // In this class, only the confirm button writes the "first_in" flag, and it writes it
        // before dismissing.
        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsStore.putBoolean(context, "first_in", false);
                UserAgreementDialog.this.dismiss();
            }
        });

        agreementDesc.setText("欢迎来到天天跟我买\n\n" +
                "1.为更好的提供优惠信息、注册下单、购买交流等相关服务，我们会根据您使用服务的具体功能需求，收集必要的用户信息（可能涉及账户、交易、设备等相关信息）；\n" +
                "2.未经您同意，我们不会从第三方获取、共享或对外提供您的信息；\n" +
                "3.您可以查询、更正、删除您的个人信息，我们也提供账户注销渠道。\n");

        String agreementPolicyStr = "阅读 《用户协议》 和 《隐私政策》可以了解更多。\n\n天天跟我买，全力保护您的个人信息安全。";
        SpannableStringBuilder style = new SpannableStringBuilder(agreementPolicyStr);
        //设置文字部分颜色
        String agreementTitle = "《用户协议》";
        String policyTitle = "《隐私政策》";
        // Each title must appear exactly as written in agreementPolicyStr; otherwise indexOf
        // returns -1 and the span range below is invalid. With the current text, "阅读 " is 3
        // characters, so agreementIndex is 3 and its span covers 3 to 9. policyIndex is 12, so
        // that span covers 12 to 18.
        int agreementIndex = agreementPolicyStr.indexOf(agreementTitle);
        int policyIndex = agreementPolicyStr.indexOf(policyTitle);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                DeepLinkRouter.JumpByUrl(context,"https://www.shop.example/protocol/user");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
                ds.setUnderlineText(true);  //设置是否显示下划线
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                DeepLinkRouter.JumpByUrl(context,"https://www.shop.example/protocol/privacy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
                ds.setUnderlineText(true);  //设置是否显示下划线
            }
        };
        // The end index is the start plus the title length, so each span covers exactly the six
        // characters of its bracketed title.
        style.setSpan(clickableSpan1,agreementIndex, agreementIndex +agreementTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(clickableSpan2,policyIndex, policyIndex+policyTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementPolicy.setText(style);
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpans, so
        // the links would show but not respond.
        agreementPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background colour the TextView would otherwise draw
        // over a link while it is pressed.
        agreementPolicy.setHighlightColor(ContextCompat.getColor(context, R.color.transparent));
    }
}
