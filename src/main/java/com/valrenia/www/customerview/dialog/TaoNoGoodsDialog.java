/*
 * Repeats the given clipboard text in a dialog whose single confirm button only dismisses it. The
 * text is kept from the constructor until onCreate sets it.
 */
package com.valrenia.www.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;

/**
 * Shown when the clipboard text is a Taobao item that has no offer: repeats the text and only
 * closes.
 */
public class TaoNoGoodsDialog extends Dialog {

    private String text;

    public TaoNoGoodsDialog(Context context, String text) {
        super(context, R.style.MyDialog);
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tao_no_goods_dialog);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent.setText(text);
        TextView confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
