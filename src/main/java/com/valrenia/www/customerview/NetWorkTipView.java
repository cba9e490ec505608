/*
 * Overlay that switches between an empty or error state with an image and a loading indicator, or
 * hides itself. showEmpty shows the tappable empty view, showLoading shows the progress view, and
 * hide collapses the whole overlay. Tapping the empty view while a retry listener is set switches
 * to loading at once, then calls the listener two seconds later through the handler, so the
 * caller's reload starts only after the animation has been seen.
 */
package com.valrenia.www.customerview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valrenia.www.R;
import com.valrenia.www.util.AppUtils;

/**
 * 网络访问上的提示
 */
public class NetWorkTipView extends LinearLayout {

    private ImageView imageView;
    private OnClickTryListener clickTry;
    private View progressBarView;
    private View emptyView;
    private int defaultErrorImageId = R.drawable.default_net_error;
    /**
     * Built without a Looper, so it posts to the looper of the thread that creates this view,
     * normally the main thread.
     */
    Handler handler = new Handler();

    public interface OnClickTryListener {
        public void onClickTry();
    }

    public NetWorkTipView(Context context) {
        super(context);
        init(context);
    }

    public NetWorkTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as root attaches the layout, which is why the later lookups can run
        // on this view itself.
        View content = LayoutInflater.from(context).inflate(R.layout.view_net_tip, this);
        imageView = (ImageView) content.findViewById(R.id.imageView);
        progressBarView = findViewById(R.id.recycler_loading_image);
        emptyView = findViewById(R.id.recycler_empty);
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing, not even show the loading state.
                if (clickTry != null) {
                    // 显示加载动画
                    showLoading();
                    //延迟2s后再刷新。
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // clickTry is read when the delayed task runs, so it uses whichever
                            // listener is set at that moment.
                            clickTry.onClickTry();
                        }
                    },2000);
                }
            }
        });
    }

    /**
     * 在内容为空的时候调用，显示重新刷验界面, 使用默认图片
     */
    public void showEmpty() {
        setVisibility(VISIBLE);
        emptyView.setVisibility(VISIBLE);
        progressBarView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        imageView.setImageResource(defaultErrorImageId);
    }

    /**
     * 在内容为空的时候调用，显示重新刷验界面, 使用指定图片
     */
    public void showEmpty(int imageRes) {
        setVisibility(VISIBLE);
        emptyView.setVisibility(VISIBLE);
        progressBarView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        imageView.setImageResource(imageRes);
    }

    /**
     * 显示加载中的动画
     */
    public void showLoading() {
        setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        progressBarView.setVisibility(VISIBLE);
    }

    /**
     * Unlike showLoading, this hides the empty view with INVISIBLE so it keeps its space and the
     * layout does not shift, and it touches each child only when its state differs.
     */
    public void showLoadingCheckVisibility() {
        setVisibility(VISIBLE);
        if (emptyView.getVisibility() == VISIBLE)
            emptyView.setVisibility(View.INVISIBLE);
        if (progressBarView.getVisibility() != VISIBLE) {
            progressBarView.setVisibility(VISIBLE);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setClickTry(OnClickTryListener clickTry) {
        this.clickTry = clickTry;
    }

    /**
     * top is in dp and is converted to pixels before it is applied.
     */
    public void setMarginTop(int top){
        // The cast requires the empty view's parent in view_net_tip to be a RelativeLayout; with
        // any other parent it throws ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
        lp.topMargin = AppUtils.dipToPX(getContext(), top);
        emptyView.setLayoutParams(lp);
    }
}
