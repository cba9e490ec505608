/*
 * Connects a NormalViewHolder to the views of one inflated row, then later releases them.
 * ButterKnife.bind in NormalViewHolder's constructor finds this class by name and calls its
 * constructor, which fills ten holder fields by looking up ids in the row. unbind clears those
 * fields and can run only once per instance.
 */
package com.valrenia.www.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;

public class NewMessageAdapter$NormalViewHolder_ViewBinding implements Unbinder {
    private NewMessageAdapter.NormalViewHolder target;

    /**
     * Each lookup searches source for the id and casts the view to the given class. If an id is
     * missing from the layout, ButterKnife throws, and the quoted field name goes into the error
     * message.
     */
    public NewMessageAdapter$NormalViewHolder_ViewBinding(NewMessageAdapter.NormalViewHolder target, View source) {
        this.target = target;

        target.userIcon = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'userIcon'", SimpleDraweeView.class);
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvReplyComment = Utils.findRequiredViewAsType(source, R.id.tv_reply_comment, "field 'tvReplyComment'", TextView.class);
        target.tvReplyContent = Utils.findRequiredViewAsType(source, R.id.tv_reply_content, "field 'tvReplyContent'", TextView.class);
        target.userCommentLayout = Utils.findRequiredViewAsType(source, R.id.user_comment_layout, "field 'userCommentLayout'", RelativeLayout.class);
        target.goodsImg = Utils.findRequiredViewAsType(source, R.id.goods_img, "field 'goodsImg'", SimpleDraweeView.class);
        target.goodsTitle = Utils.findRequiredViewAsType(source, R.id.goods_title, "field 'goodsTitle'", TextView.class);
        target.tvMyComment = Utils.findRequiredViewAsType(source, R.id.tv_my_comment, "field 'tvMyComment'", TextView.class);
        target.goodsLayout = Utils.findRequiredViewAsType(source, R.id.goods_layout, "field 'goodsLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // target is copied and then cleared first, so a second unbind sees null and throws instead
        // of nulling the fields again. The holder's field references are then dropped.
        NewMessageAdapter.NormalViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userIcon = null;
        target.tvUserName = null;
        target.tvTime = null;
        target.tvReplyComment = null;
        target.tvReplyContent = null;
        target.userCommentLayout = null;
        target.goodsImg = null;
        target.goodsTitle = null;
        target.tvMyComment = null;
        target.goodsLayout = null;
    }
}
