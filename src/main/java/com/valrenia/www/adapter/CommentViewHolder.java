/*
 * Plain field holder grouping the views of one comment row, so they are looked up once per row.
 */
package com.valrenia.www.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

class CommentViewHolder {
    SimpleDraweeView userIcon;   //用户头像
    TextView tvTitle;    //用户
    ImageView zanImg;       //赞Img
    TextView commentZan;    //赞的数量
    TextView comment;       //评论内容
    TextView comment_reply; //评论回复
    TextView tv_comment_time;//评论日期
}
