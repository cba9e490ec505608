/*
 * Shows a short notice with the given text and closes itself 1.5 seconds after onCreate.
 */
package com.valrenia.www.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.valrenia.www.R;

public class ZanNoticeDialog extends Dialog {

    private TextView tv_notice;
    private String text;

    public ZanNoticeDialog(Context context,String text) {
        super(context, R.style.MyCommentDialog);
        this.text=text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_zan_notice_dialog);
        tv_notice = (TextView)findViewById(R.id.tv_notice);
        tv_notice.setText(text);
        // new Handler() binds to the looper of the thread running onCreate, so dismiss runs on
        // that thread after 1500 ms. The delay starts when the dialog is created, not on each
        // show().
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        },1500);
    }
}
