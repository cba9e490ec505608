/*
 * Connects each annotated field of AttendanceRecordActivity to its view in a given root view and
 * routes taps on the back button to goBack. The constructor looks up every required view, casts it
 * and assigns it to the activity's field. unbind clears those fields and the click listener and
 * may be called only once.
 */
package com.valrenia.www.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valrenia.www.R;
import com.valrenia.www.customerview.ListViewForScrollView;
import com.valrenia.www.customerview.NetWorkTipView;
import com.valrenia.www.customerview.newsignview.SignDate;

/**
 * 签到记录
 */
public class AttendanceRecordActivity_ViewBinding implements Unbinder {
    private AttendanceRecordActivity target;

    /**
     * Kept so unbind can detach the click listener it set on the back button.
     */
    private View backView;

    /**
     * Uses the window's decor view as the root, so every id is searched in the whole activity
     * layout.
     */
    public AttendanceRecordActivity_ViewBinding(AttendanceRecordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AttendanceRecordActivity_ViewBinding(final AttendanceRecordActivity target, View source) {
        this.target = target;

        View view;
        // The description string names both the field and the method, so a missing back view is
        // reported as needed by both.
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'goBack'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
        backView = view;
        // The debouncing listener drops rapid repeat taps, so goBack is not called twice from one
        // double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goBack();
            }
        });
        target.ttgwmTitle = Utils.findRequiredViewAsType(source, R.id.ttgwm_title, "field 'ttgwmTitle'", TextView.class);
        target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
        target.ttgwmRight = Utils.findRequiredViewAsType(source, R.id.ttgwm_right, "field 'ttgwmRight'", TextView.class);
        target.tvSignDayNum = Utils.findRequiredViewAsType(source, R.id.tv_sign_day_num, "field 'tvSignDayNum'", TextView.class);
        target.signDayRl = Utils.findRequiredViewAsType(source, R.id.sign_day_rl, "field 'signDayRl'", RelativeLayout.class);
        target.tvCoinNum = Utils.findRequiredViewAsType(source, R.id.tv_coin_num, "field 'tvCoinNum'", TextView.class);
        target.svIconDetail = Utils.findRequiredViewAsType(source, R.id.sv_icon_detail, "field 'svIconDetail'", ListViewForScrollView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.viewNetTip = Utils.findRequiredViewAsType(source, R.id.view_net_tip, "field 'viewNetTip'", NetWorkTipView.class);
        target.signDate = Utils.findRequiredViewAsType(source, R.id.signDate, "field 'signDate'", SignDate.class);
    }

    @Override
    public void unbind() {
        AttendanceRecordActivity target = this.target;
        // Clearing target first makes a second unbind fail with this exception instead of nulling
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.back = null;
        target.ttgwmTitle = null;
        target.share = null;
        target.ttgwmRight = null;
        target.tvSignDayNum = null;
        target.signDayRl = null;
        target.tvCoinNum = null;
        target.svIconDetail = null;
        target.refreshLayout = null;
        target.viewNetTip = null;
        target.signDate = null;

        // The listener is removed before the reference is dropped, so the view no longer holds a
        // callback to the activity.
        backView.setOnClickListener(null);
        backView = null;
    }
}
