/*
 * Binds a list of CommentBean items to list rows, showing each commenter's name, text and avatar,
 * plus a quoted parent comment when one exists. getView inflates a row only when no recycled view
 * is given, caches its child views in a CommentViewHolder kept as the view's tag, and rebinds
 * every field on each call. Tapping the quoted line passes the parent's user name and id to the
 * ReplyListener set through setOnReplyGrandParent. That listener is called without a null check,
 * so it has to be set before a quoted line can be tapped.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.share.CommentListBean.CommentBean;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept as the caller's list, not a copy; getCount, getItem and getView all read it directly.
     */
    private List<CommentBean> list;

    public void setOnReplyGrandParent(ReplyListener onReplyGrandParent) {
        this.onReply = onReplyGrandParent;
    }

    private ReplyListener onReply;

    public CommentAdapter(Context context, List<CommentBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_goods_detail_comments, parent, false);
            viewHolder = new CommentViewHolder();
            viewHolder.userIcon = (SimpleDraweeView) convertView.findViewById(R.id.userIcon);
            viewHolder.tv_username = (TextView) convertView.findViewById(R.id.userName);
            viewHolder.tv_comments = (TextView) convertView.findViewById(R.id.comment);
            viewHolder.tv_reply = (TextView) convertView.findViewById(R.id.reply);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }
        final CommentBean comment = list.get(position);
        // Hidden first because a recycled row may still show the previous comment's quote; it is
        // shown again only when this comment has parent content.
        viewHolder.tv_reply.setVisibility(View.GONE);
        viewHolder.tv_username.setText(comment.getUser_name());
        viewHolder.tv_comments.setText(comment.getContent());
        // A null or empty avatar clears the image with a null Uri so a recycled row does not keep
        // the previous user's picture.
        if (!TextUtils.isEmpty(comment.getUser_avatar())) {
            Uri uri = Uri.parse(comment.getUser_avatar());
            viewHolder.userIcon.setImageURI(uri);
        } else {
            viewHolder.userIcon.setImageURI((Uri) null);
        }
        if (comment.getParent_content() != null) {
            viewHolder.tv_reply.setVisibility(View.VISIBLE);
            // Shown as the parent's user name, then " : ", then the parent's text.
            viewHolder.tv_reply.setText(comment.getParent_uname() + " : " + comment.getParent_content());
        }
        // Reattached on every bind so the click uses this row's comment; appending "" turns the
        // parent id into a string.
        viewHolder.tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReply.replyGrandParent(comment.getParent_uname(), comment.getParent_id() + "");
            }
        });
        return convertView;
    }

    /**
     * 获取父评论点击回调
     */
    public interface ReplyListener {
        /**
         * Receives the parent comment's user name and its id as text.
         */
        void replyGrandParent(String p_uname, String p_id);
    }

    static class CommentViewHolder {
        TextView tv_username;
        TextView tv_comments;
        TextView tv_reply;
        SimpleDraweeView userIcon;
    }
}
