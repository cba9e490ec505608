/*
 * Shows a single message with no buttons or click handling. A message set before creation is held
 * in msg and applied by initData during onCreate; afterwards setMessage updates the view at once.
 */
package com.valrenia.www.customerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.valrenia.www.R;

public class SingleMessageDialog extends Dialog{
	private TextView message;
	private String msg;

	public SingleMessageDialog(Context context) {
		super(context, R.style.MyDialog);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_single_message);
		bindViews();
		initData();
	}

	private void bindViews() {
		message = (TextView) findViewById(R.id.dialog_exchange_tip_msg);
	}
	
	private void initData() {
		if (msg != null) {
			message.setText(msg);
		}
	}

	public void setMessage(String pMsg) {
		msg = pMsg;
		if (message != null) {
			message.setText(msg);
		}
	}
}
