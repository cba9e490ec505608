/*
 * Wires a SignActivity to its layout. The constructor looks up each required view by id, stores it
 * in the activity's matching field, and attaches debounced click listeners to five of those views;
 * the listeners call back into activity methods such as goBack and goConvertDetail. The five
 * clickable views are also kept in this object's own fields, so unbind can detach their listeners
 * later. unbind is the only teardown path and may run once. It clears every activity field set
 * here and every listener, after which this object no longer references the activity.
 */
package com.valrenia.www.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrenia.www.R;
import com.valrenia.www.customerview.GridViewForScrollView;
import com.valrenia.www.customerview.ListViewForScrollView;
import com.valrenia.www.customerview.NetWorkTipView;

public class SignActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind; unbind checks for that null to detect a second call.
   */
  private SignActivity target;

  /**
   * Kept alongside target.back so unbind can still remove the listener after the activity field
   * has been nulled; the other view* fields do the same for their own views.
   */
  private View viewBack;

  private View viewTvRule;

  private View viewTvAttendanceRecord;

  private View viewImgSignIcon;

  private View viewConvertDetail;

  /**
   * Searches the whole window's decor view, so it only finds the views once the activity's content
   * has been set.
   */
  public SignActivity_ViewBinding(SignActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SignActivity_ViewBinding(final SignActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent and uses the description string to name the
    // field and method in the message. A layout missing any of these ids therefore fails at bind
    // time rather than later with a null field.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'goBack'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    viewBack = view;
    // The debouncing listener drops extra taps that land before the previous one has been handled
    // on the main thread, so a fast double tap calls goBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goBack();
      }
    });
    target.ttgwmTitle = Utils.findRequiredViewAsType(source, R.id.ttgwm_title, "field 'ttgwmTitle'", TextView.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
    target.ttgwmRight = Utils.findRequiredViewAsType(source, R.id.ttgwm_right, "field 'ttgwmRight'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_rule, "field 'tvRule' and method 'goH5SignRule'");
    target.tvRule = Utils.castView(view, R.id.tv_rule, "field 'tvRule'", TextView.class);
    viewTvRule = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goH5SignRule();
      }
    });
    target.signSwitch = Utils.findRequiredViewAsType(source, R.id.sign_switch, "field 'signSwitch'", Switch.class);
    target.tvSignDayNum = Utils.findRequiredViewAsType(source, R.id.tv_sign_day_num, "field 'tvSignDayNum'", TextView.class);
    target.signDayRl = Utils.findRequiredViewAsType(source, R.id.sign_day_rl, "field 'signDayRl'", RelativeLayout.class);
    target.tvCoinNum = Utils.findRequiredViewAsType(source, R.id.tv_coin_num, "field 'tvCoinNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_attendance_record_more, "field 'tvAttendanceRecord' and method 'goAttendanceRecord'");
    target.tvAttendanceRecord = Utils.castView(view, R.id.tv_attendance_record_more, "field 'tvAttendanceRecord'", TextView.class);
    viewTvAttendanceRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goAttendanceRecord();
      }
    });
    target.signDetailLv = Utils.findRequiredViewAsType(source, R.id.sign_detail_lv, "field 'signDetailLv'", LinearLayout.class);
    target.signGv = Utils.findRequiredViewAsType(source, R.id.sign_gv, "field 'signGv'", GridViewForScrollView.class);
    view = Utils.findRequiredView(source, R.id.img_sign_icon, "field 'imgSignIcon' and method 'showSignIcon'");
    // imgSignIcon is cast to TextView, not ImageView; castView throws if the view under
    // img_sign_icon has another type.
    target.imgSignIcon = Utils.castView(view, R.id.img_sign_icon, "field 'imgSignIcon'", TextView.class);
    viewImgSignIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSignIcon();
      }
    });
    target.signDetailRl = Utils.findRequiredViewAsType(source, R.id.sign_detail_rl, "field 'signDetailRl'", RelativeLayout.class);
    target.todayGoodsLv = Utils.findRequiredViewAsType(source, R.id.today_goods_lv, "field 'todayGoodsLv'", ListViewForScrollView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.viewNetTip = Utils.findRequiredViewAsType(source, R.id.view_net_tip, "field 'viewNetTip'", NetWorkTipView.class);
    target.todayLv = Utils.findRequiredViewAsType(source, R.id.today_lv, "field 'todayLv'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.convert_detail, "field 'convertDetail' and method 'goConvertDetail'");
    target.convertDetail = Utils.castView(view, R.id.convert_detail, "field 'convertDetail'", TextView.class);
    viewConvertDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goConvertDetail();
      }
    });
    target.taoGoodsLv = Utils.findRequiredViewAsType(source, R.id.tao_goods_lv, "field 'taoGoodsLv'", ListViewForScrollView.class);
    target.taoLv = Utils.findRequiredViewAsType(source, R.id.tao_lv, "field 'taoLv'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SignActivity target = this.target;
    // A second unbind throws instead of silently doing nothing, because the first call already
    // nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields lets the views be released even if the activity object
    // outlives its layout.
    target.back = null;
    target.ttgwmTitle = null;
    target.share = null;
    target.ttgwmRight = null;
    target.tvRule = null;
    target.signSwitch = null;
    target.tvSignDayNum = null;
    target.signDayRl = null;
    target.tvCoinNum = null;
    target.tvAttendanceRecord = null;
    target.signDetailLv = null;
    target.signGv = null;
    target.imgSignIcon = null;
    target.signDetailRl = null;
    target.todayGoodsLv = null;
    target.scrollView = null;
    target.viewNetTip = null;
    target.todayLv = null;
    target.convertDetail = null;
    target.taoGoodsLv = null;
    target.taoLv = null;

    // Each anonymous listener captures target, so the listeners are removed explicitly; otherwise
    // every clickable view would keep a reference to the activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewTvRule.setOnClickListener(null);
    viewTvRule = null;
    viewTvAttendanceRecord.setOnClickListener(null);
    viewTvAttendanceRecord = null;
    viewImgSignIcon.setOnClickListener(null);
    viewImgSignIcon = null;
    viewConvertDetail.setOnClickListener(null);
    viewConvertDetail = null;
  }
}
