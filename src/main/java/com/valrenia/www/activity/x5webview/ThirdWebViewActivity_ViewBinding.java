/*
 * Fills the seven view fields of ThirdWebViewActivity by looking each id up under a root view, and
 * clears them all again in unbind. Every lookup is required: findRequiredViewAsType fails if an id
 * is absent from the layout or its view has a different type.
 */
package com.valrenia.www.activity.x5webview;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrenia.www.R;
import com.valrenia.www.customerview.X5WebView;

public class ThirdWebViewActivity_ViewBinding implements Unbinder {
  private ThirdWebViewActivity target;

  /**
   * Uses the window's decor view as the root, so the content view must already be set when this
   * runs.
   */
  public ThirdWebViewActivity_ViewBinding(ThirdWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ThirdWebViewActivity_ViewBinding(ThirdWebViewActivity target, View source) {
    this.target = target;

    target.backImageView = Utils.findRequiredViewAsType(source, R.id.back, "field 'backImageView'", ImageView.class);
    target.ttgwmTitle = Utils.findRequiredViewAsType(source, R.id.ttgwm_title, "field 'ttgwmTitle'", TextView.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
    target.ttgwmRight = Utils.findRequiredViewAsType(source, R.id.ttgwm_right, "field 'ttgwmRight'", TextView.class);
    target.webview_back = Utils.findRequiredViewAsType(source, R.id.webview_back, "field 'webview_back'", ImageView.class);
    target.x5WebView = Utils.findRequiredViewAsType(source, R.id.x5WebView, "field 'x5WebView'", X5WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ThirdWebViewActivity target = this.target;
    // Binding clears only once; a second unbind throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backImageView = null;
    target.ttgwmTitle = null;
    target.share = null;
    target.ttgwmRight = null;
    target.webview_back = null;
    target.x5WebView = null;
    target.progressBar = null;
  }
}
