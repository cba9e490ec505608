/*
 * Shows an image with a close icon. The close icon dismisses the dialog, while tapping the image
 * calls the confirm listener and leaves the dialog open. Views are bound in onCreate, so
 * setImageResource needs the dialog created first. A listener should be set before the image can
 * be tapped.
 */
package com.valrenia.www.customerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valrenia.www.R;

public class SimpleImageDialog extends Dialog implements
		android.view.View.OnClickListener {
	private ImageView dialog_image;
	private ImageView iv_dismiss;
	private ImageConfirmListener confirmListener;

	public interface ImageConfirmListener {
		void onConfirm();
	}

	public void setOnConfirmListener(ImageConfirmListener listener) {
		this.confirmListener = listener;
	}

	public SimpleImageDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simpleimage_dialog);
		bindViews();
	}

	private void bindViews() {
		dialog_image = (ImageView) findViewById(R.id.dialog_image);
		iv_dismiss = (ImageView) findViewById(R.id.iv_dismiss);
		dialog_image.setOnClickListener(this);
		iv_dismiss.setOnClickListener(this);
	}

	public void setImageResource(int resId) {
		dialog_image.setImageResource(resId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_dismiss:
			dismiss();
			break;
		// The dialog is not dismissed here; closing after confirm is left to the listener.
		case R.id.dialog_image:
			confirmListener.onConfirm();
			break;
		}
	}
}
