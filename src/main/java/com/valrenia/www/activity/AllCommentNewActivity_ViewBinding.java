/*
 * Binds each view field of the activity to the view with the matching id in a root view, and
 * routes back-button clicks to goBack. Every lookup is required: a missing id or a view of the
 * wrong type throws while the binding is built. unbind reverses this by clearing the fields and
 * the click listener, and it may be called only once.
 */
package com.valrenia.www.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.valrenia.www.R;
import com.valrenia.www.customerview.ListViewForScrollView;

public class AllCommentNewActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value here is what marks the bindings as already cleared.
   */
  private AllCommentNewActivity target;

  /**
   * Kept so unbind can detach the click listener after the target's back field has been nulled.
   */
  private View backView;

  /**
   * Uses the window's decor view as the root, so it must be created after setContentView has
   * inflated the layout.
   */
  public AllCommentNewActivity_ViewBinding(AllCommentNewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AllCommentNewActivity_ViewBinding(final AllCommentNewActivity target, View source) {
    this.target = target;

    View view;
    // The back view is looked up untyped first because the same view is both stored in a field and
    // given the goBack click handler.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'goBack'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    // The debouncing listener ignores clicks that follow another too closely, so a double tap
    // calls goBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.goBack();
      }
    });
    target.webviewBack = Utils.findRequiredViewAsType(source, R.id.webview_back, "field 'webviewBack'", ImageView.class);
    target.ttgwmTitle = Utils.findRequiredViewAsType(source, R.id.ttgwm_title, "field 'ttgwmTitle'", TextView.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
    target.ttgwmRight = Utils.findRequiredViewAsType(source, R.id.ttgwm_right, "field 'ttgwmRight'", TextView.class);
    // Fields declared as plain View need no cast, so they use findRequiredView instead of the
    // typed lookup.
    target.tvCommentTopRed = Utils.findRequiredView(source, R.id.tvCommentTopRed, "field 'tvCommentTopRed'");
    target.tvCommentTitle = Utils.findRequiredViewAsType(source, R.id.tvCommentTitle, "field 'tvCommentTitle'", TextView.class);
    target.tvAllComment = Utils.findRequiredViewAsType(source, R.id.tv_all_comment, "field 'tvAllComment'", TextView.class);
    target.rlComment = Utils.findRequiredViewAsType(source, R.id.rlComment, "field 'rlComment'", RelativeLayout.class);
    target.tvNoCommentTopRed = Utils.findRequiredView(source, R.id.tvNoCommentTopRed, "field 'tvNoCommentTopRed'");
    target.tvNoCommentTitle = Utils.findRequiredViewAsType(source, R.id.tvNoCommentTitle, "field 'tvNoCommentTitle'", TextView.class);
    target.tvNoAllComment = Utils.findRequiredViewAsType(source, R.id.tv_no_all_comment, "field 'tvNoAllComment'", TextView.class);
    target.emptyCommentLayout = Utils.findRequiredViewAsType(source, R.id.empty_comment_layout, "field 'emptyCommentLayout'", RelativeLayout.class);
    target.remarkListview = Utils.findRequiredViewAsType(source, R.id.remark_listview, "field 'remarkListview'", ListViewForScrollView.class);
    target.smarterFreshLayout = Utils.findRequiredViewAsType(source, R.id.smarterFreshLayout, "field 'smarterFreshLayout'", SmartRefreshLayout.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.editIcon = Utils.findRequiredViewAsType(source, R.id.edit_icon, "field 'editIcon'", ImageView.class);
    target.etAllCommentInput = Utils.findRequiredViewAsType(source, R.id.et_all_comment_input, "field 'etAllCommentInput'", EditText.class);
    target.editCommentRl = Utils.findRequiredViewAsType(source, R.id.edit_comment_rl, "field 'editCommentRl'", RelativeLayout.class);
    target.sendComment = Utils.findRequiredViewAsType(source, R.id.send_comment, "field 'sendComment'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.editCommentLayout = Utils.findRequiredViewAsType(source, R.id.edit_comment_layout, "field 'editCommentLayout'", RelativeLayout.class);
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", ProgressBar.class);
    target.footView = Utils.findRequiredViewAsType(source, R.id.foot_view, "field 'footView'", ClassicsFooter.class);
  }

  @Override
  public void unbind() {
    AllCommentNewActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.webviewBack = null;
    target.ttgwmTitle = null;
    target.share = null;
    target.ttgwmRight = null;
    target.tvCommentTopRed = null;
    target.tvCommentTitle = null;
    target.tvAllComment = null;
    target.rlComment = null;
    target.tvNoCommentTopRed = null;
    target.tvNoCommentTitle = null;
    target.tvNoAllComment = null;
    target.emptyCommentLayout = null;
    target.remarkListview = null;
    target.smarterFreshLayout = null;
    target.divider = null;
    target.editIcon = null;
    target.etAllCommentInput = null;
    target.editCommentRl = null;
    target.sendComment = null;
    target.scrollView = null;
    target.editCommentLayout = null;
    target.avi = null;
    target.footView = null;

    // Removes the listener so the view no longer calls back into the activity after unbinding.
    backView.setOnClickListener(null);
    backView = null;
  }
}
