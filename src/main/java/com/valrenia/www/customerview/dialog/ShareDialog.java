/*
 * A bottom-aligned, full-width share chooser with three share options and a cancel button.
 * onCreate sizes the window, then registers this dialog as the click listener for all four views.
 * onClick maps each view id to one OnShareClickListener method. Share taps leave the dialog open,
 * so the listener decides when to dismiss it.
 */
package com.valrenia.www.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrenia.www.R;

/**
 * 不同分享方式的弹出框
 *
 */
public class ShareDialog extends Dialog implements View.OnClickListener{

    LinearLayout containerShareway;
    RelativeLayout container;
    TextView wechat;
    TextView timeline;
    TextView picShare;
    TextView cancel;

    public ShareDialog(Context context) {
        super(context, R.style.BeautyBottomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail_dialog_layout);
        Window dialogWindow = getWindow();
        // Stretching the width to MATCH_PARENT and pinning gravity to BOTTOM turns the dialog into
        // a full-width sheet at the lower screen edge.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(lp);
       wechat = (TextView)findViewById(R.id.wechat);
       timeline = (TextView)findViewById(R.id.timeline);
       picShare = (TextView)findViewById(R.id.pic_share);
        cancel = (TextView)findViewById(R.id.cancel);
        wechat.setOnClickListener(this);
        timeline.setOnClickListener(this);
        picShare.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The mapping is wechat to shareMini, timeline to sharePic, and pic_share to
        // sharePicAndWord. Only cancel dismisses, and with no listener set the share options do
        // nothing.
        switch (view.getId()){
            case R.id.cancel:
                dismiss();
                break;
            case R.id.wechat:
                if (onShareClickListener !=null){
                    onShareClickListener.shareMini();
                }
                break;
            case R.id.timeline:
                if (onShareClickListener !=null){
                    onShareClickListener.sharePic();
                }
                break;
            case R.id.pic_share:
                if (onShareClickListener !=null){
                    onShareClickListener.sharePicAndWord();
                }
                break;
        }

    }

    /**
     * Read at click time, so it may be set before or after show().
     */
    OnShareClickListener onShareClickListener;

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    public interface OnShareClickListener{
        void shareMini();
        void sharePic();
        void sharePicAndWord();
    }
}
