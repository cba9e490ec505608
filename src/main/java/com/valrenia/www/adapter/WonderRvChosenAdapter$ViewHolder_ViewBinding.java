/*
 * Connects the ten view fields of a WonderRvChosenAdapter.ViewHolder to the views of one inflated
 * item, and later clears them. The constructor assigns each field from the root by id and keeps
 * the holder as its target. unbind may run once afterwards and nulls the target and every field.
 */
package com.valrenia.www.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;

public class WonderRvChosenAdapter$ViewHolder_ViewBinding implements Unbinder {
    private WonderRvChosenAdapter.ViewHolder target;

    /**
     * Utils.findRequiredViewAsType throws if an id is not under the root or if the view is not of
     * the given class, and it names the quoted field. A layout change that drops one of these ids
     * therefore fails when the holder is built.
     */
    public WonderRvChosenAdapter$ViewHolder_ViewBinding(WonderRvChosenAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        viewHolder.goodsImg = Utils.findRequiredViewAsType(view, R.id.goods_img, "field 'goodsImg'", SimpleDraweeView.class);
        viewHolder.goodsTitle = Utils.findRequiredViewAsType(view, R.id.goods_title, "field 'goodsTitle'", TextView.class);
        viewHolder.goodsDesc = Utils.findRequiredViewAsType(view, R.id.goods_desc, "field 'goodsDesc'", TextView.class);
        viewHolder.coupon = Utils.findRequiredViewAsType(view, R.id.coupon, "field 'coupon'", TextView.class);
        viewHolder.takeStatus = Utils.findRequiredViewAsType(view, R.id.take_status, "field 'takeStatus'", TextView.class);
        viewHolder.goodsTagLayout = Utils.findRequiredViewAsType(view, R.id.goods_tag_layout, "field 'goodsTagLayout'", RelativeLayout.class);
        viewHolder.goodsPrice = Utils.findRequiredViewAsType(view, R.id.goods_price, "field 'goodsPrice'", TextView.class);
        viewHolder.goodsFrom = Utils.findRequiredViewAsType(view, R.id.goods_from, "field 'goodsFrom'", TextView.class);
        viewHolder.tuijian = Utils.findRequiredViewAsType(view, R.id.tuijian, "field 'tuijian'", SimpleDraweeView.class);
        viewHolder.wonderItemLayout = Utils.findRequiredViewAsType(view, R.id.wonder_item_layout, "field 'wonderItemLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        WonderRvChosenAdapter.ViewHolder viewHolder = this.target;
        // Target is null only after an earlier unbind, so a repeated call throws instead of
        // running again.
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        viewHolder.goodsImg = null;
        viewHolder.goodsTitle = null;
        viewHolder.goodsDesc = null;
        viewHolder.coupon = null;
        viewHolder.takeStatus = null;
        viewHolder.goodsTagLayout = null;
        viewHolder.goodsPrice = null;
        viewHolder.goodsFrom = null;
        viewHolder.tuijian = null;
        viewHolder.wonderItemLayout = null;
    }
}
