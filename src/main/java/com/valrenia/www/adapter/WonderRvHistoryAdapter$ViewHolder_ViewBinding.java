/*
 * Looks up the ten view fields of WonderRvHistoryAdapter.ViewHolder by id in a row view, and
 * clears them again in unbind. Each lookup goes through Utils.findRequiredViewAsType. A missing
 * view or a view of the wrong type makes that lookup fail, with the quoted field name in the
 * error. unbind may run only once, because it clears target first and a second call finds it null
 * and throws.
 */
package com.valrenia.www.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;

public class WonderRvHistoryAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holds the bound holder until unbind; null afterwards marks the bindings as cleared.
     */
    private WonderRvHistoryAdapter.ViewHolder target;

    public WonderRvHistoryAdapter$ViewHolder_ViewBinding(WonderRvHistoryAdapter.ViewHolder target, View source) {
        this.target = target;

        // The quoted text only names the field in the error raised when the id is missing or the
        // type does not match.
        target.goodsImg = Utils.findRequiredViewAsType(source, R.id.goods_img, "field 'goodsImg'", SimpleDraweeView.class);
        target.goodsTitle = Utils.findRequiredViewAsType(source, R.id.goods_title, "field 'goodsTitle'", TextView.class);
        target.goodsDesc = Utils.findRequiredViewAsType(source, R.id.goods_desc, "field 'goodsDesc'", TextView.class);
        target.coupon = Utils.findRequiredViewAsType(source, R.id.coupon, "field 'coupon'", TextView.class);
        target.takeStatus = Utils.findRequiredViewAsType(source, R.id.take_status, "field 'takeStatus'", TextView.class);
        target.goodsTagLayout = Utils.findRequiredViewAsType(source, R.id.goods_tag_layout, "field 'goodsTagLayout'", RelativeLayout.class);
        target.goodsPrice = Utils.findRequiredViewAsType(source, R.id.goods_price, "field 'goodsPrice'", TextView.class);
        target.goodsFrom = Utils.findRequiredViewAsType(source, R.id.goods_from, "field 'goodsFrom'", TextView.class);
        target.tuijian = Utils.findRequiredViewAsType(source, R.id.tuijian, "field 'tuijian'", SimpleDraweeView.class);
        target.wonderItemLayout = Utils.findRequiredViewAsType(source, R.id.wonder_item_layout, "field 'wonderItemLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        WonderRvHistoryAdapter.ViewHolder target = this.target;
        // A second unbind throws IllegalStateException instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so a later unbind always sees
        // null.
        this.target = null;

        target.goodsImg = null;
        target.goodsTitle = null;
        target.goodsDesc = null;
        target.coupon = null;
        target.takeStatus = null;
        target.goodsTagLayout = null;
        target.goodsPrice = null;
        target.goodsFrom = null;
        target.tuijian = null;
        target.wonderItemLayout = null;
    }
}
