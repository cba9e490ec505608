/*
 * Shows a full-width share sheet pinned to the bottom of the screen with two options, and forwards
 * each tap to a ShareListener registered through setOnShareClickListener. The listener is read
 * when the tap happens, so it can be set before or after the dialog is shown; while it is null,
 * taps do nothing. The wechat view calls shareWonderPic and the timeline view calls shareNormal.
 */
package com.valrenia.www.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrenia.www.R;

public class ShareDialog2 extends Dialog implements View.OnClickListener {

    ShareListener onShareClickListener;

    TextView title;
    TextView wechat;
    TextView timeline;
    RelativeLayout container;
    LinearLayout containerShareway;

    public ShareDialog2(Context context) {
        super(context,R.style.BeautyBottomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wonder_price_dialog_layout);
        Window window = getWindow();
        // The width only changes once the edited attributes are written back with setAttributes,
        // which stretches the dialog across the screen while the gravity keeps it at the bottom.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width= WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(wl);

        // These lookups must come after setContentView, because the views do not exist before the
        // layout is inflated.
        wechat = (TextView) findViewById(R.id.wechat);
        timeline = (TextView) findViewById(R.id.timeline);

        wechat.setOnClickListener(this);
        timeline.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view id match no case and are ignored.
        switch (view.getId()){
            case R.id.wechat:
                if (onShareClickListener != null) {
                    onShareClickListener.shareWonderPic();
                }
                break;
            case R.id.timeline:
                if (onShareClickListener != null) {
                    onShareClickListener.shareNormal();
                }
                break;
        }
    }

    public void setOnShareClickListener(ShareListener mOnShareClickListener) {
        this.onShareClickListener = mOnShareClickListener;
    }

    public interface ShareListener {
        void shareNormal();

        void shareWonderPic();
    }
}
