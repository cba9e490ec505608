/*
 * Binds the views of MessageActivity's layout onto the activity's fields and routes clicks on the
 * back view to the activity's goBack method. The constructor does all lookups in one pass, and
 * unbind reverses it by clearing the fields and the listener. It is used once: a second unbind
 * call throws.
 */
package com.valrenia.www.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valrenia.www.R;
import com.valrenia.www.customerview.NetWorkTipView;

public class MessageActivity_ViewBinding implements Unbinder {
  private MessageActivity target;

  private View backView;

  /**
   * With no root view given, lookups run against the window's decor view, so the activity's
   * content view must already be set.
   */
  public MessageActivity_ViewBinding(MessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup fails with an exception naming the field if the id is absent or has the wrong
   * type, so a layout change surfaces here rather than as a null later.
   */
  public MessageActivity_ViewBinding(final MessageActivity target, View source) {
    this.target = target;

    View view;
    target.back = Utils.castView(view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'goBack'"), R.id.back, "field 'back'", ImageView.class);
    // The raw view is kept so unbind can detach the click listener without going through the
    // activity field.
    backView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so goBack is not
    // triggered twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    target.webviewBack = Utils.findRequiredViewAsType(source, R.id.webview_back, "field 'webviewBack'", ImageView.class);
    target.ttgwmTitle = Utils.findRequiredViewAsType(source, R.id.ttgwm_title, "field 'ttgwmTitle'", TextView.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
    target.ttgwmRight = Utils.findRequiredViewAsType(source, R.id.ttgwm_right, "field 'ttgwmRight'", TextView.class);
    target.lvMessage = Utils.findRequiredViewAsType(source, R.id.lv_message, "field 'lvMessage'", ListView.class);
    target.smarterFreshLayout = Utils.findRequiredViewAsType(source, R.id.smarterFreshLayout, "field 'smarterFreshLayout'", SmartRefreshLayout.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.view_net_tip, "field 'emptyLayout'", NetWorkTipView.class);
  }

  @Override
  public void unbind() {
    MessageActivity target = this.target;
    // The target reference doubles as the bound flag, so a second unbind throws instead of
    // silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.webviewBack = null;
    target.ttgwmTitle = null;
    target.share = null;
    target.ttgwmRight = null;
    target.lvMessage = null;
    target.smarterFreshLayout = null;
    target.emptyLayout = null;

    // The listener captures the activity, so clearing it lets the activity be released.
    backView.setOnClickListener(null);
    backView = null;
  }
}
