/*
 * Fills the fields of one list-row holder with the views of the inflated row and clears them again
 * on unbind. The constructor binds everything at once. unbind may run only once per binding,
 * because it nulls the stored target and a second call throws IllegalStateException.
 */
package com.valrenia.www.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;

public class ConvertDetailAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder that receives the views; a null value marks the bindings as already cleared.
   */
  private ConvertDetailAdapter.ViewHolder target;

  public ConvertDetailAdapter$ViewHolder_ViewBinding(ConvertDetailAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup finds the id inside source and casts it to the given class; the quoted field
    // name appears in the error raised when the view is missing or of another type.
    target.convertGoodsImg = Utils.findRequiredViewAsType(source, R.id.convert_goods_img, "field 'convertGoodsImg'", SimpleDraweeView.class);
    target.convertDesc = Utils.findRequiredViewAsType(source, R.id.convert_desc, "field 'convertDesc'", TextView.class);
    target.convertNum = Utils.findRequiredViewAsType(source, R.id.convert_num, "field 'convertNum'", TextView.class);
    target.convertDescRl = Utils.findRequiredViewAsType(source, R.id.convert_desc_rl, "field 'convertDescRl'", RelativeLayout.class);
    target.goodsTitle = Utils.findRequiredViewAsType(source, R.id.goods_title, "field 'goodsTitle'", TextView.class);
    target.createTime = Utils.findRequiredViewAsType(source, R.id.create_time, "field 'createTime'", TextView.class);
    target.convertItem = Utils.findRequiredViewAsType(source, R.id.convert_item, "field 'convertItem'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ConvertDetailAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields makes any repeated unbind fail at the check above.
    this.target = null;

    target.convertGoodsImg = null;
    target.convertDesc = null;
    target.convertNum = null;
    target.convertDescRl = null;
    target.goodsTitle = null;
    target.createTime = null;
    target.convertItem = null;
  }
}
