/*
 * Shows a reward notice built from the coin count given to the constructor, with a close icon and
 * a share button. The text is set once, in initView during onCreate, so the count cannot change
 * after creation. The share button dismisses first and then calls the optional ShareListener.
 */
package com.valrenia.www.customerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.R;

public class SignRuleDialog extends Dialog {
    public SignRuleDialog(Context context, String iconNum) {
        super(context, R.style.MyDialog);
        this.iconNum = iconNum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_rule_layout);
        initView();
    }

    private void initView() {
        imgClose = (ImageView) findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvSignDesc = (TextView) findViewById(R.id.tv_sign_desc);
        // For iconNum "5" this reads "恭喜获得5金币"; the value is inserted as given, with no
        // formatting.
        tvSignDesc.setText("恭喜获得" + iconNum + "金币");
        tvInvite = (TextView) findViewById(R.id.tv_invite);
        tvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickShareListener != null){
                    clickShareListener.share();
                }
            }
        });


    }

    ImageView imgClose;
    TextView tvSignDesc;
    TextView tvInvite;
    private String iconNum;

    /**
     * Optional; while it is null, the share button only closes the dialog.
     */
    ShareListener clickShareListener;
    public void setClickShareListener(ShareListener clickShareListener){
        this.clickShareListener = clickShareListener;
    }

    public interface ShareListener {
        void share();
    }
}
