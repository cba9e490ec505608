/*
 * Single-button notice dialog with a title and a message from the tips_dialog layout. Text set
 * before the dialog is created is stored and applied in onCreate, text set later is written
 * straight into the views, and the button only dismisses the dialog.
 */
package com.valrenia.www.customerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.util.AppUtils;

/**
 * 说明：提示弹窗
 */
public class TipsDialog extends Dialog {

    private TextView comfirmBtn, message, title;
    private String msg, titleStr;

    public TipsDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips_dialog);
        bindViews();
        // Stored text is applied now that the views exist; values that are null or that
        // AppUtils.isEmpty reports empty leave the layout's own text.
        if (msg != null && !AppUtils.isEmpty(msg)) {
            message.setText(msg);
        }
        if (titleStr != null && !AppUtils.isEmpty(titleStr)) {
            title.setText(titleStr);
        }
    }

    private void bindViews() {
        comfirmBtn = (TextView) findViewById(R.id.dialog_confirm);
        message = (TextView) findViewById(R.id.dialog_tip_msg);
        title = (TextView) findViewById(R.id.dialog_tip_title);
        comfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsDialog.this.dismiss();
            }
        });
    }

    public void setMessage(String msg) {
        this.msg = msg;
        if (message != null) {
            message.setText(this.msg);
        }
    }

    /**
     * This overload takes a String, so calls with a String argument land here and fill the
     * layout's title view instead of going to Dialog's window title.
     */
    public void setTitle(String title) {
        this.titleStr = title;
        if (this.title != null) {
            this.title.setText(this.titleStr);
        }
    }
}
