/*
 * Failure prompt with two buttons. Confirm initialises the customer-support helper, opens its chat
 * screen and then dismisses. Cancel only dismisses.
 */
package com.valrenia.www.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.util.QiYuSupport;

public class ConvertCoinFailDialog extends Dialog {

    /**
     * Stored because the support helper calls need a Context when the confirm button is tapped.
     */
    Context context;
    public ConvertCoinFailDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convert_coin_fail_kf_dialog);
        initView();
    }

    private void initView() {
        TextView confirm = (TextView)findViewById(R.id.confirm);
        TextView cancel = (TextView)findViewById(R.id.cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Configuration runs on every tap, immediately before the chat screen is started.
                QiYuSupport.initConfig(context);
                QiYuSupport.startQiYuActivity(context,"","示例商城客服");
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
