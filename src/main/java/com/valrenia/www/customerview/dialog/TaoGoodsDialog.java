/*
 * Displays the offer dialog for a Taobao item matched from the clipboard. The confirm button
 * starts ThirdWebViewActivity with the item's short_url, then dismisses. Cancel only dismisses.
 * The TaoGoodsResult is kept from the constructor and is read only when confirm is tapped.
 */
package com.valrenia.www.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.activity.x5webview.ThirdWebViewActivity;
import com.valrenia.www.model.TaoGoodsResult;

/**
 * Shown when the clipboard text was matched to a Taobao item: "go and see" opens its short_url in
 * ThirdWebViewActivity, which hands Taobao links to the Taobao page.
 */
public class TaoGoodsDialog extends Dialog {

    private Context context;
    private TaoGoodsResult taoGoodsResult;

    public TaoGoodsDialog(Context context, TaoGoodsResult taoGoodsResult) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.taoGoodsResult = taoGoodsResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tao_goods_dialog);
        initView();
    }

    private void initView() {
        TextView confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ThirdWebViewActivity.class);
                // ThirdWebViewActivity reads the address from the "weburl" extra.
                intent.putExtra("weburl", taoGoodsResult.getShort_url());
                context.startActivity(intent);
                // Dismissed after startActivity, so the dialog does not stay over the caller when
                // it returns.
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
