/*
 * Shows a full-width popup with a link text and a cancel button, sliding the menu up and fading in
 * its backdrop when built. The constructor stores the link and listener, inflates the layout,
 * binds the views in initView, configures the window and then starts the entrance animation. A
 * cancel tap only calls the caller's CancelListener; nothing in this class calls dismiss.
 * invokeStopAnim plays the reverse animations for the caller to use, and it does not wait for them
 * to finish.
 */
package com.valrenia.www.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrenia.www.R;

public class TaobaoPopupWindow extends PopupWindow{

    private Context context;
    private View mRootView;
    private ImageView mBackgroudView;
    private LinearLayout mMenuView;
    private TextView tv_link_taobao;
    private TextView tv_cancle;
    private CancelListener listener ;
    private String taobao_link;
    
	/**
	 * The listener must be non-null, because the cancel click calls it directly.
	 */
	public TaobaoPopupWindow(Context context,String taobao_link,CancelListener listener) {
		super(context);
        this.context = context;
        this.listener = listener;
        this.taobao_link = taobao_link;
        
        LayoutInflater mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = mLayoutInflater.inflate(R.layout.pop_taobao, null);
        // The link is assigned before this call because initView puts it into the text view.
        // initView must also run before invokeStartAnim, since it is what assigns mMenuView and
        // mBackgroudView.
        initView(mRootView);

        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        // The ARGB value is black at alpha 0xb0, about 69% opaque, drawn behind the content as a
        // dark tint.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        
        // Consumes all touches on the popup
        mRootView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
                mRootView.findViewById(R.id.layout_pop_menu).getTop();
                event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                }
                // Returning true consumes every touch that reaches the root listener, so those
                // touches go no further.
                return true;
			}
		});
        
        invokeStartAnim();
        
        // Making the window focusable lets it receive key input, such as the back key, while
        // shown.
        setFocusable(true);
	}

    private void initView(View parent) {
        mBackgroudView = (ImageView)parent.findViewById(R.id.iv_pop_bg);
        mMenuView =(LinearLayout)parent.findViewById(R.id.layout_pop_menu);
        
        tv_link_taobao = (TextView)parent.findViewById(R.id.tv_link_taobao);
        tv_cancle = (TextView)parent.findViewById(R.id.tv_cancle);
        tv_link_taobao.setText(taobao_link);
        
        tv_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Dismissal is left to the listener.
                TaobaoPopupWindow.this.listener.cancle();
			}
		});
    }
    
    private void invokeStartAnim() {
        mMenuView.setVisibility(View.VISIBLE);
        AnimationSet animSet = new AnimationSet(true);
        // The Y offset runs from 1f to 0f of the menu's own height. A 200 px menu starts 200 px
        // below its final place and slides up over 300 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
                0f, TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(300);
        animSet.addAnimation(translateAnimation);
        mMenuView.startAnimation(animSet);

        mBackgroudView.setVisibility(View.VISIBLE);
        AnimationSet animSet1 = new AnimationSet(true);
        // The backdrop fades from transparent to opaque over the same 300 ms as the slide.
        AlphaAnimation alphaAnim =new AlphaAnimation(0, 1);
        alphaAnim.setDuration(300);
        animSet1.addAnimation(alphaAnim);
        mBackgroudView.startAnimation(alphaAnim);
    }
    
    /**
     * Mirrors the entrance: the menu slides down by its own height and the backdrop fades out.
     */
    public void invokeStopAnim() {
        AnimationSet animSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
                0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f);
        translateAnimation.setDuration(300);
        animSet.addAnimation(translateAnimation);
        mMenuView.startAnimation(animSet);


        AnimationSet animSet1 = new AnimationSet(true);
        AlphaAnimation alphaAnim =new AlphaAnimation(1, 0);
        alphaAnim.setDuration(300);
        animSet1.addAnimation(alphaAnim);
        mBackgroudView.startAnimation(alphaAnim);
    }
    
    /**
     * Implemented by the caller to react to the cancel button.
     */
    public interface CancelListener{
        public void cancle();
    }
	
}
