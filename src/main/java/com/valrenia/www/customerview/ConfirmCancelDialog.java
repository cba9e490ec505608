/*
 * Confirm/cancel dialog built from the dialog_confirm layout. Message text may be set before
 * creation, in which case initData applies it once the views exist, or afterwards, when it is
 * written straight into the view; a click dismisses the dialog and then calls the matching
 * listener.
 */
package com.valrenia.www.customerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;

/**
 * 含有确认与取消按钮的Dialog
 */
public class ConfirmCancelDialog extends Dialog implements View.OnClickListener{
    private TextView message;
    private TextView cancelBtn, okBtn;
    private String msg;
    private ConfirmListener confirmListener;
    private CancelListener cancel;

    public void setOnConfirmListener(ConfirmListener cli) {
        this.confirmListener = cli;
    }

    public void setOnCancelListener(CancelListener cli) {
        this.cancel = cli;
    }

    public ConfirmCancelDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        bindViews();
        setListeners();
        // initData must follow bindViews because it writes into the message view; any non-null
        // text is applied, including an empty string.
        initData();
    }

    private void bindViews() {
        message = (TextView) findViewById(R.id.dialog_exchange_tip_msg);
        cancelBtn = (TextView) findViewById(R.id.dialog_cancel);
        okBtn = (TextView) findViewById(R.id.dialog_confirm);
    }

    private void setListeners() {
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    private void initData() {
        if (msg != null) {
            message.setText(msg);
        }
    }

    public void setMessage(String txt) {
        this.msg = txt;
        // Views are null until onCreate, so an early call only stores the text for initData.
        if (message != null) {
            message.setText(this.msg);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens before the callback, so the listener runs with the dialog already
        // closed.
        if (v == cancelBtn) {
            this.dismiss();
            cancel.onCancel();
        } else if (this.confirmListener != null){
            this.dismiss();
            confirmListener.onConfirm();
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }
}
