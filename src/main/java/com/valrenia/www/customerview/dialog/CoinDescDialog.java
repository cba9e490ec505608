/*
 * Displays a static description layout in a MyDialog-styled window whose only interactive element
 * is a close icon that dismisses it. All visible text comes from the layout.
 */
package com.valrenia.www.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.R;

/**
 * 天比台说明弹出框
 *
 */
public class CoinDescDialog extends Dialog {

    TextView tv_title;
    ImageView close_dialog;
    public CoinDescDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diff_coin_desc_layout);
        initView();
    }

    private void initView() {
        tv_title = (TextView)findViewById(R.id.tv_title);
        // These lookups only work after setContentView in onCreate. Calling initView earlier would
        // make findViewById return null.
        close_dialog = (ImageView)findViewById(R.id.close_dialog);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
