package com.valrenia.www.customerview.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.valrenia.www.R;

/**
 * The "cipher red packet" shown over a dimmed search screen when a search word wins a gift. The
 * image is set by displayImage; tapping the close button or outside the image closes it.
 */
public class GetGiftPopupWindow extends PopupWindow {

    private Activity activity;
    private View mRootView;
    private ImageView ivGift;

    public GetGiftPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        mRootView = LayoutInflater.from(activity).inflate(R.layout.pop_get_gift, null);
        ivGift = (ImageView) mRootView.findViewById(R.id.iv_gift);
        View ivClose = mRootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void displayImage(String url) {
        Glide.with(activity).load(url).into(ivGift);
    }
}
