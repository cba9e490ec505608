/*
 * Builds one day cell of a sign-in calendar from an inflated layout, sizing its icon square from
 * the screen width so that seven cells and their gaps fit across. The constructors all end in the
 * three-argument one, which binds the child views and fixes the icon size once. setData then fills
 * the texts for a given day and switches the cell to its signed look.
 */
package com.valrenia.www.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.util.AppUtils;

/**
 * 自定义签到日历中的单日视图
 */

public class MySignView extends LinearLayout {

    private TextView mIv_icon, tv_has_signed;
    private TextView mTv_text;
    private LinearLayout ll_container;

    public MySignView(Context context) {
        this(context, null);
    }

    public MySignView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this with attach set to true adds the inflated children to this view, so the
        // findViewById calls below search them directly.
        LayoutInflater.from(context).inflate(R.layout.layout_my_sign_view, this, true);
        mIv_icon = (TextView) findViewById(R.id.iv_icon);
        mTv_text = (TextView) findViewById(R.id.tv_text);
        tv_has_signed = (TextView) findViewById(R.id.tv_has_signed);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);

        //根据屏幕宽度动态设置item宽高
        ViewGroup.LayoutParams layoutParams = mIv_icon.getLayoutParams();
        int screenWidth = AppUtils.getScreenWidth(context);
        // Removes 100 dp of fixed space and six 10 dp gaps between seven cells, then splits the
        // rest evenly; a 1080 px screen where 100 dp is 300 px and 10 dp is 30 px gives 1080 - 300
        // - 180 = 600, so each icon is 600 / 7 = 85 px square, with integer division dropping the
        // remainder.
        int divide = screenWidth - AppUtils.dp2px(context, 100.0f) - AppUtils.dp2px(context, 10.0f) * 6;
        layoutParams.width = divide / 7;
        layoutParams.height = layoutParams.width;
        mIv_icon.setLayoutParams(layoutParams);
    }

    /**
     * Enables both text views and shows the signed marker; for day "3" the icon reads "+3" and the
     * label "3天".
     */
    public void setData(String day) {
        mIv_icon.setEnabled(true);
        mTv_text.setEnabled(true);
        tv_has_signed.setVisibility(VISIBLE);
        mIv_icon.setText("+" + day);
        mTv_text.setText(day+"天");
    }
}
