/*
 * Shows a payment result with a message, a warning line and a styled remaining-count line, closed
 * by its single button. setMessage caches all three values in fields so initData can apply them
 * when onCreate binds the views. If the views already exist, setMessage writes them immediately.
 */
package com.valrenia.www.customerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.util.AppUtils;

public class PaySuccessDialog extends Dialog implements
		android.view.View.OnClickListener {
	private TextView message;
	private TextView okBtn;
	private String msg;
	private TextView tv_warning;
	private TextView tv_num;
	private String warn;
	private String num;
	/**
	 * Kept for the AppUtils.dealString calls that build the styled count text.
	 */
	private Context context;

	public PaySuccessDialog(Context ctx) {
		super(ctx, R.style.MyDialog);
		context = ctx;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_paysuccess);
		bindViews();
		setListeners();
		initData();
	}

	private void bindViews() {
		message = (TextView) findViewById(R.id.dialog_exchange_tip_msg);
		okBtn = (TextView) findViewById(R.id.dialog_confirm);
		tv_warning = (TextView) findViewById(R.id.warning);
		tv_num = (TextView) findViewById(R.id.num);
	}

	private void setListeners() {

		okBtn.setOnClickListener(this);

	}

	private void initData() {
		if (msg != null) {
			message.setText(msg);
		}

		if (warn != null) {
			tv_warning.setText(warn);
		}
		if (num != null) {
			SpannableString string = null;
			try {
				// The range starts after the two-character prefix and ends at 2 + num.length(), so
				// for num "3" it spans index 2 to 3, which is the count itself. If the call
				// throws, string stays null and that null is what setText receives.
				string = AppUtils.dealString(context, "仅剩" + num + "次免费代买", 2, +2
						+ num.length());

			} catch (Exception e) {
				e.printStackTrace();
			}
			tv_num.setText(string);
		}
	}

	/**
	 * The second argument is the count and the third is the warning, which is not the order the
	 * fields are assigned.
	 */
	public void setMessage(String message2, String string, String string2) {
		msg = message2;
		warn = string2;
		num = string;

		if (message != null) {
			message.setText(msg);
		}

		if (tv_warning != null) {

			tv_warning.setText(warn);
		}
		if (tv_num != null) {
			SpannableString string1 = null;
			try {
				string1 = AppUtils.dealString(context, "仅剩" + num + "次免费代买", 2, +2
						+ num.length());

			} catch (Exception e) {
				e.printStackTrace();
			}
			tv_num.setText(string1);
		}
	}

	@Override
	public void onClick(View v) {

		if (v == okBtn) {
			dismiss();
		}
	}
}
