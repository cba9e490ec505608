/*
 * App update prompt from the dialog_appupdate layout showing a title, a version and scrollable
 * content. Each value may be set before creation, when it is stored and applied in onCreate, or
 * afterwards, when it is written directly into its view. The two buttons call their listeners
 * without dismissing the dialog, so closing it is up to the caller.
 */
package com.valrenia.www.customerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.util.AppUtils;

/**
 * 说明：升级提示弹窗
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

    /**
     * dialog_exchange_tip_msg holds the title, tv_version the version and tv_content the message
     * body.
     */
    private TextView dialog_cancel, dialog_confirm, dialog_exchange_tip_msg, tv_content, tv_version;
    private String msg;
    private String title;
    private String version;
    private CancelListener cancelClickListener;
    private ConfirmListener confirmClickListener;

    public void setOnConfirmListener(ConfirmListener cli) {
        this.confirmClickListener = cli;
    }

    public void setOnCancelListener(CancelListener cli) {
        this.cancelClickListener = cli;
    }

    public UpdateDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_appupdate);
        initView();

        setListeners();

        // Stored values are applied only after initView has bound the views; null or
        // AppUtils-empty values leave the layout's text in place.
        if (title != null && !AppUtils.isEmpty(title)) {
            dialog_exchange_tip_msg.setText(title);
        }
        if (version != null && !AppUtils.isEmpty(version)) {
            tv_version.setText(version);
        }
        if (msg != null && !AppUtils.isEmpty(msg)) {
            tv_content.setText(msg);
        }
    }

    private void setListeners() {
        dialog_cancel.setOnClickListener(this);
        dialog_confirm.setOnClickListener(this);
    }

    private void initView() {
        tv_content = (TextView) findViewById(R.id.tv_content);
        dialog_cancel = (TextView) findViewById(R.id.dialog_cancel);
        dialog_confirm = (TextView) findViewById(R.id.dialog_confirm);
        dialog_exchange_tip_msg = (TextView) findViewById(R.id.dialog_exchange_tip_msg);
        tv_version = (TextView) findViewById(R.id.tv_version);

        // Scrolling movement lets content longer than the view's height scroll inside it.
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void setMessage(String msg) {
        this.msg = msg;
        // Null is ignored once the view exists; before onCreate the value is only stored.
        if (this.msg != null && tv_content != null) {
            tv_content.setText(this.msg);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        // Same rule as setMessage: stored always, written to the view only when it exists and the
        // title is non-null.
        if (title != null && dialog_exchange_tip_msg != null) {
            dialog_exchange_tip_msg.setText(title);
        }
    }

    public void setVersion(String version) {
        this.version = version;
        if (version != null && tv_version != null) {
            tv_version.setText(version);
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; neither branch dismisses the dialog.
        switch (v.getId()) {
            case R.id.dialog_cancel:
                cancelClickListener.onCancel();
                break;
            case R.id.dialog_confirm:
                confirmClickListener.onConfirm();
                break;
        }
    }
}
