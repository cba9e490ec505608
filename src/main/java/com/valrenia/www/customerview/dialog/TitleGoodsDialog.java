/*
 * Displays a title taken from the clipboard, with confirm to search it and cancel to skip it. Both
 * buttons first record the title through saveTitle(). Confirm then starts
 * TitleSearchResultActivity with the title under its SEARCH key and dismisses. Cancel only
 * dismisses.
 */
package com.valrenia.www.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.activity.TitleSearchResultActivity;
import com.valrenia.www.util.PrefsStore;

/**
 * Offers a Taobao title search for the clipboard text: "search" opens TitleSearchResultActivity
 * with the title.
 */
public class TitleGoodsDialog extends Dialog {

    private Context context;
    private String title;

    public TitleGoodsDialog(Context context, String title) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_goods_dialog);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent.setText(title);
        TextView confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the search starts, so the title is recorded even though the dialog
                // is dismissed right after.
                saveTitle();
                Intent intent = new Intent(context, TitleSearchResultActivity.class);
                intent.putExtra(TitleSearchResultActivity.SEARCH, title);
                context.startActivity(intent);
                dismiss();
            }
        });
        TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining also records the title, so it is not offered again.
                saveTitle();
                dismiss();
            }
        });
    }

    /**
     * Records the title in the "dialog_title" history, so the same clipboard text is not offered
     * again.
     */
    public void saveTitle() {
        // The check keeps the same title from being stored twice in the history.
        if (!PrefsStore.isHistoryTitle(context, PrefsStore.DIALOG_TITLE, title)) {
            PrefsStore.save(context, PrefsStore.DIALOG_TITLE, title);
        }
    }
}
