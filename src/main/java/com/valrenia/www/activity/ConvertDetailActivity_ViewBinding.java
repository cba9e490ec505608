/*
 * Connects ConvertDetailActivity's annotated fields to the views of its layout, hooks the back
 * view to goBack, and undoes both in unbind. The one-argument constructor binds against the
 * window's decor view, and the two-argument one does the lookups. Each lookup names the field, so
 * a missing or wrongly typed view fails at bind time with a message that points at that field.
 */
package com.valrenia.www.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valrenia.www.R;
import com.valrenia.www.customerview.ListViewForScrollView;
import com.valrenia.www.customerview.NetWorkTipView;

public class ConvertDetailActivity_ViewBinding implements Unbinder {
  private ConvertDetailActivity target;

  /**
   * Kept so that unbind can take the click listener off the back view after the target has been
   * cleared.
   */
  private View backButtonView;

  public ConvertDetailActivity_ViewBinding(ConvertDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConvertDetailActivity_ViewBinding(final ConvertDetailActivity target, View source) {
    this.target = target;

    View view;
    // The back view is looked up once and then serves as both the field and the click source.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'goBack'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backButtonView = view;
    // The debouncing listener ignores taps that follow too closely on one another, so a quick
    // double tap calls goBack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goBack();
      }
    });
    target.webviewBack = Utils.findRequiredViewAsType(source, R.id.webview_back, "field 'webviewBack'", ImageView.class);
    target.ttgwmTitle = Utils.findRequiredViewAsType(source, R.id.ttgwm_title, "field 'ttgwmTitle'", TextView.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
    target.ttgwmRight = Utils.findRequiredViewAsType(source, R.id.ttgwm_right, "field 'ttgwmRight'", TextView.class);
    target.convertDetail = Utils.findRequiredViewAsType(source, R.id.convert_detail, "field 'convertDetail'", ListViewForScrollView.class);
    target.viewNetTip = Utils.findRequiredViewAsType(source, R.id.view_net_tip, "field 'viewNetTip'", NetWorkTipView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ConvertDetailActivity target = this.target;
    // A second unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.webviewBack = null;
    target.ttgwmTitle = null;
    target.share = null;
    target.ttgwmRight = null;
    target.convertDetail = null;
    target.viewNetTip = null;
    target.refreshLayout = null;

    // Drops the listener so the view no longer holds the anonymous listener, which refers to the
    // activity.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
