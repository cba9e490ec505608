/*
 * Shows a two-button tip dialog whose message can be set before or after creation. Only a confirm
 * press is reported, to an optional listener. onCreate inflates the layout, then binds views,
 * wires clicks and applies any stored message, in that order, since each step needs the views
 * found by the one before.
 */
package com.valrenia.www.customerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;

public class ConfirmDialog2 extends Dialog implements
		android.view.View.OnClickListener {
	private TextView message;
	private TextView cancelBtn;
	private TextView okBtn;
	private String msg;
	private TipConfirmListener confirmListener;

	public interface TipConfirmListener {
		void onConfirm();
	}

	public void setOnConfirmListener(TipConfirmListener listener) {
		this.confirmListener = listener;
	}

	public ConfirmDialog2(Context ctx) {
		super(ctx, R.style.MyDialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tip);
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

	/**
	 * Keeps the text in msg so initData can apply it while the view does not exist yet; once the
	 * view is bound it is updated at once.
	 */
	public void setMessage(String message2) {
		msg = message2;
		if (message != null) {
			message.setText(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel:
			dismiss();
			break;
		// With no listener set, a confirm press leaves the dialog open; with one, the dialog is
		// dismissed before the callback runs.
		case R.id.dialog_confirm:
			if (confirmListener != null) {
				dismiss();
				confirmListener.onConfirm();
			}

			break;
		default:
			break;
		}
	}

}
