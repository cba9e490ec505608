/*
 * Dialog on the dialog_confirm layout whose cancel button only closes it and whose confirm button
 * closes it and notifies a single listener. Message text set before creation is kept and applied
 * in initData; text set later goes directly into the view.
 */
package com.valrenia.www.customerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener{

    private TextView message, cancelBtn, okBtn;
    private String msg;
    private ConfirmListener confirmListener;

    public void setOnConfirmListener(ConfirmListener cli) {
        this.confirmListener = cli;
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        bindViews();
        setListeners();
        // Views are bound before initData so the stored message has a view to go into; any
        // non-null text is applied, even an empty one.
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
        // Until onCreate the message view is null, so the text is only stored here.
        if (message != null) {
            message.setText(this.msg);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel has no listener in this dialog; it only dismisses.
        if (v == cancelBtn) {
            this.dismiss();
        } else if (this.confirmListener != null){
            this.dismiss();
            confirmListener.onConfirm();
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
