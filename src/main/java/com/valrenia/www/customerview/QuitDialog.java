/*
 * Presents a quit confirmation with a message and two buttons, each reporting to its own optional
 * listener. onCreate binds the views and attaches this as the click handler. It then applies a
 * message stored by an earlier setMessage call.
 */
package com.valrenia.www.customerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;

public class QuitDialog extends Dialog implements
		android.view.View.OnClickListener {
	private TextView message;
	private TextView cancelBtn;
	private TextView okBtn;
	private String msg;
	private ConfirmListener confirmListener;
	private CancelListener cancel;

	public interface ConfirmListener {
		void onConfirm();
	}

	public interface CancelListener {
		void onCancel();
	}

	/**
	 * Any click other than cancelBtn counts as confirm. Cancel always dismisses and then calls its
	 * listener if one is set. Confirm dismisses and calls back only when a confirm listener
	 * exists; otherwise the dialog stays open.
	 */
	@Override
	public void onClick(View v) {

		if (v == cancelBtn) {
			dismiss();
			if (cancel != null) {
				cancel.onCancel();
			}
		} else {
			if (confirmListener != null) {
				dismiss();
				confirmListener.onConfirm();
			}
		}

	}

	public void setOnConfirmListener(ConfirmListener listener) {
		this.confirmListener = listener;
	}

	/**
	 * Overloads rather than overrides Dialog's own cancel-listener setter, because the parameter
	 * type differs. This listener runs only from the cancel button click, not from other ways the
	 * dialog is cancelled.
	 */
	public void setOnCancelListener(CancelListener listener) {
		this.cancel = listener;
	}

	public QuitDialog(Context ctx) {
		super(ctx, R.style.MyDialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_quit);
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
		if (msg != null) {
			message.setText(msg);
		}
	}

	public void setMessage(String message2) {
		msg = message2;
		if (message != null) {
			message.setText(msg);
		}
	}

}
