/*
 * Connects the view fields of a NewTmallSearchAdapter.ViewHolder to the views of one inflated row,
 * and later drops them. The constructor fills all seventeen fields in one pass and keeps the
 * holder as its target. unbind then nulls the target and the same seventeen fields. The calls must
 * come in that order, and unbind works only once per instance.
 */
package com.valrenia.www.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.customerview.AnimationImageView;
import com.valrenia.www.customerview.CircleImageView;

public class NewTmallSearchAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder whose fields were filled. It is set in the constructor and cleared by unbind, so
     * a null value marks bindings that were already released.
     */
    private NewTmallSearchAdapter.ViewHolder target;

    /**
     * Looks up each view under the given root by its resource id and assigns it to the matching
     * holder field. Utils.findRequiredViewAsType throws if an id is absent or the view is not of
     * the requested class, and the message names the quoted field.
     */
    public NewTmallSearchAdapter$ViewHolder_ViewBinding(NewTmallSearchAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        viewHolder.album = Utils.findRequiredViewAsType(view, R.id.album, "field 'album'", SimpleDraweeView.class);
        viewHolder.mask = Utils.findRequiredViewAsType(view, R.id.mask, "field 'mask'", ImageView.class);
        viewHolder.ivTopping = Utils.findRequiredViewAsType(view, R.id.ivTopping, "field 'ivTopping'", ImageView.class);
        viewHolder.memberGif = Utils.findRequiredViewAsType(view, R.id.member_gif, "field 'memberGif'", ImageView.class);
        viewHolder.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
        viewHolder.price = Utils.findRequiredViewAsType(view, R.id.price, "field 'price'", TextView.class);
        viewHolder.coupon = Utils.findRequiredViewAsType(view, R.id.coupon, "field 'coupon'", TextView.class);
        viewHolder.desc = Utils.findRequiredViewAsType(view, R.id.desc, "field 'desc'", TextView.class);
        viewHolder.collectCount = Utils.findRequiredViewAsType(view, R.id.collect_count, "field 'collectCount'", TextView.class);
        viewHolder.collectIcon = Utils.findRequiredViewAsType(view, R.id.collect_icon, "field 'collectIcon'", AnimationImageView.class);
        viewHolder.collectUser = Utils.findRequiredViewAsType(view, R.id.collect_user, "field 'collectUser'", RelativeLayout.class);
        viewHolder.userIcon = Utils.findRequiredViewAsType(view, R.id.user_icon, "field 'userIcon'", CircleImageView.class);
        viewHolder.tvTime = Utils.findRequiredViewAsType(view, R.id.tvTime, "field 'tvTime'", TextView.class);
        viewHolder.userName = Utils.findRequiredViewAsType(view, R.id.user_name, "field 'userName'", TextView.class);
        viewHolder.userRl = Utils.findRequiredViewAsType(view, R.id.user_rl, "field 'userRl'", RelativeLayout.class);
        viewHolder.linearRightContent = Utils.findRequiredViewAsType(view, R.id.linearRightContent, "field 'linearRightContent'", LinearLayout.class);
        viewHolder.relContentContainer = Utils.findRequiredViewAsType(view, R.id.relContentContainer, "field 'relContentContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        NewTmallSearchAdapter.ViewHolder viewHolder = this.target;
        // A second unbind finds target null and fails here instead of clearing again.
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Target is cleared first and then each view field, so the holder no longer keeps
        // references to the row's views.
        this.target = null;
        viewHolder.album = null;
        viewHolder.mask = null;
        viewHolder.ivTopping = null;
        viewHolder.memberGif = null;
        viewHolder.title = null;
        viewHolder.price = null;
        viewHolder.coupon = null;
        viewHolder.desc = null;
        viewHolder.collectCount = null;
        viewHolder.collectIcon = null;
        viewHolder.collectUser = null;
        viewHolder.userIcon = null;
        viewHolder.tvTime = null;
        viewHolder.userName = null;
        viewHolder.userRl = null;
        viewHolder.linearRightContent = null;
        viewHolder.relContentContainer = null;
    }
}
