/*
 * Displays an advertising image loaded with Glide and a close button. A tap on the image first
 * notifies the optional listener, then dismisses, then routes the stored link through
 * DeepLinkRouter. All three values are captured in the constructor and used only once onCreate
 * builds the views.
 */
package com.valrenia.www.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valrenia.www.R;
import com.valrenia.www.util.DeepLinkRouter;

/**
 * Home-page advertising pop-up: an image that opens link when tapped, and a close button.
 */
public class HomeAdDialog extends Dialog {

    private Context context;
    private String imageUrl;
    private String link;
    /**
     * Read at click time, so it may be set before or after the dialog is shown.
     */
    private ImageClickListener imageClickListener;

    public HomeAdDialog(Context context, String imageUrl, String link) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_ad_dialog);
        initView();
    }

    private void initView() {
        ImageView ivAd = (ImageView) findViewById(R.id.iv_ad);
        // Loads asynchronously into ivAd, scoped to the context passed to the constructor.
        Glide.with(context).load(imageUrl).into(ivAd);
        ivAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageClickListener != null) {
                    imageClickListener.onImageClick();
                }
                dismiss();
                // tt:// links are routed in the app, any other link goes on to JumpRouter.
                if (!TextUtils.isEmpty(link)) {
                    // A null or empty link only closes the dialog.
                    DeepLinkRouter.JumpByUrl(context, link);
                }
            }
        });
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public interface ImageClickListener {
        void onImageClick();
    }
}
