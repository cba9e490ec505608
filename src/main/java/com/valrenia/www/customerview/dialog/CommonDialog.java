/*
 * A two-button confirmation dialog whose message and button labels can be set before or after it
 * is shown. Each setter stores the text and applies it at once if the views exist. initData
 * applies stored text after onCreate binds the views, so either order works. The left button
 * dismisses and calls the cancel listener. Any other click dismisses and confirms, but only when a
 * confirm listener is set.
 */
package com.valrenia.www.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;

public class CommonDialog extends Dialog implements View.OnClickListener {

    private TextView cancelBtn;//左边文案
    private TextView okBtn;//右边文案
    private OnConfirmListener confirmListener;
    /**
     * This is the nested CommonDialog.OnCancelListener, and setOnCancelListener here is an
     * overload next to Dialog's own. It fires only for the left button, not for back-press
     * cancellation.
     */
    private OnCancelListener cancel;


    public CommonDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    public void onClick(View v) {
        // Every view other than cancelBtn takes the confirm path. With no confirm listener, a
        // right-button click leaves the dialog open.
        if (v == cancelBtn) {
            dismiss();
            if (cancel != null) {
                cancel.onCancel();
            }
        } else if (confirmListener != null) {
            // dismiss is called before the callback, so any follow-up UI the listener opens starts
            // after this dialog has been asked to close.
            dismiss();
            confirmListener.onConfirm();
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancel = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        bindViews();
        setListeners();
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
        // Null means the caller never set that text, so the layout's default stays.
        if (msg != null) {
            message.setText(msg);
        }
        if (leftBtnTex != null) {
            cancelBtn.setText(leftBtnTex);
        }
        if (rightBtntxt != null) {
            okBtn.setText(rightBtntxt);
        }
    }

    /**
     * Held so that text set before onCreate is not lost, since the views are null until then.
     */
    private String msg;
    private String leftBtnTex;
    private String rightBtntxt;

    private TextView message;
    public void setMessage(String msg) {

        this.msg = msg;
        if (message != null) {
            message.setText(this.msg);
        }
    }

    public void setLeftBtn(String text) {
        leftBtnTex = text;
        if (cancelBtn != null) {
            cancelBtn.setText(leftBtnTex);
        }
    }

    public void setRightBtn(String text) {
        rightBtntxt = text;
        if (okBtn != null) {
            okBtn.setText(rightBtntxt);
        }
    }
}
