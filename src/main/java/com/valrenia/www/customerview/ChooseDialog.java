/*
 * A two-button message dialog built from the dialog_choose layout. The message may be set before
 * or after the dialog is created, and a button click dismisses the dialog before notifying the
 * matching listener.
 */
package com.valrenia.www.customerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.util.AppUtils;

public class ChooseDialog extends Dialog implements View.OnClickListener {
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

    public ChooseDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose);
        bindViews();
        setListeners();
        // Text stored by setMessage before creation is applied here, because the views only exist
        // after setContentView; text that is null or that AppUtils.isEmpty reports as empty leaves
        // the layout's own text.
        if (msg != null && !AppUtils.isEmpty(msg)) {
            message.setText(msg);
        }
    }

    private void setListeners() {
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    private void bindViews() {
        message = (TextView) findViewById(R.id.dialog_exchange_tip_msg);
        cancelBtn = (TextView) findViewById(R.id.dialog_cancel);
        okBtn = (TextView) findViewById(R.id.dialog_confirm);
    }

    public void setMessage(String msg) {
        this.msg = msg;
        // Before onCreate the views are still null, so the text is only stored and applied later
        // in onCreate.
        if (message != null) {
            message.setText(this.msg);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so the listener sees it already
        // closed.
        if (v == cancelBtn) {
            this.dismiss();
            cancel.onCancel();
        } else if (this.confirmListener != null) {
            this.dismiss();
            confirmListener.onConfirm();
        }
    }

    public interface CancelListener {
        void onCancel();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

}
