/*
 * Single-line TextView whose text scrolls as a marquee even without real focus, because isFocused
 * is overridden to return true. Every constructor calls setAttr, which applies marquee
 * ellipsizing, the repeat limit and single-line mode; the limit starts at -1, which Android treats
 * as repeating forever.
 */
package com.valrenia.www.customerview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 跑马灯TextView
 */
public class MarqueeTextView extends AppCompatTextView {
    private int marqueeNum = -1;

    public MarqueeTextView(Context context) {
        super(context);
        setAttr();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttr();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttr();
    }

    public void setMarqueeNum(int marqueeNum) {
        this.marqueeNum = marqueeNum;
        // The field only feeds setAttr during construction, so a later change must also be pushed
        // straight to the view here.
        setMarqueeRepeatLimit(marqueeNum);
    }

    private void setAttr() {
        // 跑马灯效果
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // 设置滚动次数
        setMarqueeRepeatLimit(marqueeNum);
        // 设置单行显示
        setSingleLine(true);
    }

    // 始终视为获得焦点，使跑马灯持续滚动
    @Override
    public boolean isFocused() {
        return true;
    }
}
