/*
 * Binds a SignPrizeActivity's header views and claim button by id and routes debounced clicks on
 * back and share to goBack and share. unbind may run once; it nulls those five fields and removes
 * both listeners, so the views stop referencing the activity.
 */
package com.valrenia.www.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrenia.www.R;

public class SignPrizeActivity_ViewBinding implements Unbinder {
  private SignPrizeActivity target;

  private View viewBack;

  private View viewShare;

  public SignPrizeActivity_ViewBinding(SignPrizeActivity target) {
    // Uses the window's decor view, so it must run after setContentView, which is the order
    // SignPrizeActivity.onCreate follows.
    this(target, target.getWindow().getDecorView());
  }

  public SignPrizeActivity_ViewBinding(final SignPrizeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'goBack'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goBack();
      }
    });
    target.ttgwmTitle = Utils.findRequiredViewAsType(source, R.id.ttgwm_title, "field 'ttgwmTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'share'");
    target.share = Utils.castView(view, R.id.share, "field 'share'", ImageView.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.share();
      }
    });
    target.ttgwmRight = Utils.findRequiredViewAsType(source, R.id.ttgwm_right, "field 'ttgwmRight'", TextView.class);
    // btnGetPrize gets no listener here; SignPrizeActivity attaches one at runtime in initStatus.
    target.btnGetPrize = Utils.findRequiredViewAsType(source, R.id.btn_get_prize, "field 'btnGetPrize'", TextView.class);
  }

  @Override
  public void unbind() {
    SignPrizeActivity target = this.target;
    // Throws on a second call, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.ttgwmTitle = null;
    target.share = null;
    target.ttgwmRight = null;
    target.btnGetPrize = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
