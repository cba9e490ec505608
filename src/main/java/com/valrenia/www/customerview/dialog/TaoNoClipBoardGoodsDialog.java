/*
 * Displays the clipboard text and, on confirm, starts NewSearchResultActivity with that text as
 * its search term, then dismisses. Cancel only closes. The text is captured in the constructor and
 * shown once onCreate inflates the layout.
 */
package com.valrenia.www.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.activity.NewSearchResultActivity;

/**
 * Shown when the clipboard text matches no Taobao item: offers to search the app for the text.
 */
public class TaoNoClipBoardGoodsDialog extends Dialog {

    private Context context;
    private String text;

    public TaoNoClipBoardGoodsDialog(Context context, String text) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tao_no_clipboard_goods_dialog);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent.setText(text);
        TextView confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewSearchResultActivity.class);
                // The key is the activity's own SEARCH constant, so both sides agree on the extra
                // name.
                intent.putExtra(NewSearchResultActivity.SEARCH, text);
                context.startActivity(intent);
                dismiss();
            }
        });
        TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
