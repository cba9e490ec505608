/*
 * Shows a title and a tip text with a close icon that dismisses the dialog. The text views are
 * bound only in onCreate, so setDialog_tips and setDialog_title work only after the dialog has
 * been created, for example after show(). Before that, the view fields are null.
 */
package com.valrenia.www.customerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.R;

public class SimpleDismissDialog extends Dialog implements
		android.view.View.OnClickListener {
	private TextView dialog_tips;
	private TextView tips_title;
	private ImageView iv_dismiss;

	public SimpleDismissDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simpledismiss_dialog);
		bindViews();
	}

	private void bindViews() {
		dialog_tips = (TextView) findViewById(R.id.dialog_tips);
		tips_title = (TextView) findViewById(R.id.tips_title);
		iv_dismiss = (ImageView) findViewById(R.id.iv_dismiss);
		iv_dismiss.setOnClickListener(this);
	}

	/**
	 * Nothing is cached; the text goes straight to the bound view.
	 */
	public void setDialog_tips(String tips) {
		dialog_tips.setText(tips);
	}

	public void setDialog_title(String title) {
		tips_title.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_dismiss:
			dismiss();
			break;

		default:
			break;
		}
	}
}
