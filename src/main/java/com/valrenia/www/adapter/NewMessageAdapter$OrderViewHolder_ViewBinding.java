/*
 * Connects an OrderViewHolder to the views of one inflated order row, then later releases them. It
 * follows the same pattern as the normal-row binding, with seven more fields for the order layout:
 * attributes, remark, price, quantity, mall, order status and order number. The constructor runs
 * through ButterKnife.bind in OrderViewHolder's constructor and fills seventeen fields. unbind
 * nulls all of them and refuses a second call.
 */
package com.valrenia.www.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;

public class NewMessageAdapter$OrderViewHolder_ViewBinding implements Unbinder {
    /**
     * This holds the holder being filled until unbind runs. Once it is null, the binding counts as
     * spent.
     */
    private NewMessageAdapter.OrderViewHolder target;

    /**
     * The row inflated from the order layout must contain every id looked up below, including
     * those shared with the normal row. A missing or wrongly typed view makes ButterKnife throw
     * here, and the quoted field name appears in the error.
     */
    public NewMessageAdapter$OrderViewHolder_ViewBinding(NewMessageAdapter.OrderViewHolder target, View source) {
        this.target = target;

        target.userIcon = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'userIcon'", SimpleDraweeView.class);
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvReplyComment = Utils.findRequiredViewAsType(source, R.id.tv_reply_comment, "field 'tvReplyComment'", TextView.class);
        target.tvReplyContent = Utils.findRequiredViewAsType(source, R.id.tv_reply_content, "field 'tvReplyContent'", TextView.class);
        target.userCommentLayout = Utils.findRequiredViewAsType(source, R.id.user_comment_layout, "field 'userCommentLayout'", RelativeLayout.class);
        target.goodsImg = Utils.findRequiredViewAsType(source, R.id.goods_img, "field 'goodsImg'", SimpleDraweeView.class);
        target.goodsTitle = Utils.findRequiredViewAsType(source, R.id.goods_title, "field 'goodsTitle'", TextView.class);
        target.goodsAttr = Utils.findRequiredViewAsType(source, R.id.goods_attr, "field 'goodsAttr'", TextView.class);
        target.goodsRemark = Utils.findRequiredViewAsType(source, R.id.goods_remark, "field 'goodsRemark'", TextView.class);
        target.goodsPrice = Utils.findRequiredViewAsType(source, R.id.goods_price, "field 'goodsPrice'", TextView.class);
        target.goodsNum = Utils.findRequiredViewAsType(source, R.id.goods_num, "field 'goodsNum'", TextView.class);
        target.goodsMall = Utils.findRequiredViewAsType(source, R.id.goods_mall, "field 'goodsMall'", TextView.class);
        target.tvMyComment = Utils.findRequiredViewAsType(source, R.id.tv_my_comment, "field 'tvMyComment'", TextView.class);
        target.goodsLayout = Utils.findRequiredViewAsType(source, R.id.goods_layout, "field 'goodsLayout'", RelativeLayout.class);
        target.orderStatus = Utils.findRequiredViewAsType(source, R.id.order_status, "field 'orderStatus'", TextView.class);
        target.orderNum = Utils.findRequiredViewAsType(source, R.id.order_num, "field 'orderNum'", TextView.class);
    }

    @Override
    public void unbind() {
        // target is read and cleared before the fields are nulled. A repeated call then finds null
        // and throws rather than touching the holder again.
        NewMessageAdapter.OrderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // These fields are nulled in the same order they were bound, so the holder keeps no view
        // references once this binding is done.
        target.userIcon = null;
        target.tvUserName = null;
        target.tvTime = null;
        target.tvReplyComment = null;
        target.tvReplyContent = null;
        target.userCommentLayout = null;
        target.goodsImg = null;
        target.goodsTitle = null;
        target.goodsAttr = null;
        target.goodsRemark = null;
        target.goodsPrice = null;
        target.goodsNum = null;
        target.goodsMall = null;
        target.tvMyComment = null;
        target.goodsLayout = null;
        target.orderStatus = null;
        target.orderNum = null;
    }
}
