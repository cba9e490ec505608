/*
 * Fills a ListView of messages, choosing one of two row layouts per item. Items with message_type
 * 3 use the order layout, and all other items use the normal comment layout. getView reuses a
 * recycled row and its tagged holder, or inflates a new one. It then writes the item's fields into
 * the holder's views and attaches click listeners that open comment, goods-detail, web or
 * deep-link screens through the shared context. setExposeContent and WebLinkSpan together turn the
 * blocked-comment notice into a tappable link that opens in the in-app web view.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.activity.AllCommentNewActivity;
import com.valrenia.www.activity.GoodsDetail2Activity;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.model.MessageResponse.MessageItem;
import com.valrenia.www.util.DeepLinkRouter;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The list and context are public fields, and getView reads the list again at click time. If mList
 * is changed or replaced after a row is drawn, a tap on that row acts on whatever item is now at
 * its position.
 */
public class NewMessageAdapter extends BaseAdapter {
    public Context context;
    public List<MessageItem> mList;
    LayoutInflater inflater;

    /**
     * These are the view-type codes returned by getItemViewType. They must stay in the range 0 to
     * maxType-1, because ListView uses them as indexes into its recycler.
     */
    public static final int normal = 0;
    public static final int order = 1;
    private static final int maxType = 2;//item种类

    public NewMessageAdapter(List<MessageItem> list, Context context) {
        this.mList = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The result is just the list size, so an empty list gives 0 rows.
        return mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycle pool per type. With two pools, the convertView passed to
        // getView always came from a row of the same type, which is what lets getView cast getTag
        // to the matching holder.
        return maxType;
    }

    /**
     * message_type==3:订单消息
     */
    @Override
    public int getItemViewType(int position) {
        if (mList.get(position).getMessage_type() == 3) {
            return order;
        }
        return normal;
    }

    @Override
    public Object getItem(int position) {
        // An empty list gives null. Otherwise the position must be within range.
        return mList.size() > 0 ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The branch is picked by the same rule as getItemViewType. For example, an item with
        // message_type 3 goes to the order layout, while types 0, 1 and 2 go to the normal layout.
        if (getItemViewType(position) == order) {
            OrderViewHolder orderViewHolder;
            // A new row is inflated only when there is nothing to recycle. Its holder is stored as
            // the tag so that later reuse skips the view lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.message_order_item_layout, parent, false);
                orderViewHolder = new OrderViewHolder(convertView);
                convertView.setTag(orderViewHolder);
            } else {
                orderViewHolder = (OrderViewHolder) convertView.getTag();
            }

            orderViewHolder.orderStatus.setText(mList.get(position).getO_status());
            orderViewHolder.orderNum.setText("订单号：" + mList.get(position).getO_sn());

            DecimalFormat decimalFormat = new DecimalFormat("0.00");

            // unit_price is divided by 100 and shown with exactly two decimals. For example, 1999
            // becomes "19.99" and is shown as "¥ 19.99", and 5 becomes "0.05".
            String p1 = decimalFormat.format(mList.get(position).getUnit_price() / 100.0);
            orderViewHolder.goodsPrice.setText("¥ " + p1);
            orderViewHolder.goodsNum.setText("x " + mList.get(position).getNum());
            orderViewHolder.goodsMall.setText(mList.get(position).getMall());
            // The text is cleared when the remark is empty. Otherwise a recycled row would keep
            // the previous item's remark.
            if (!TextUtils.isEmpty(mList.get(position).getRemark())) {
                orderViewHolder.goodsRemark.setText("备注：" + mList.get(position).getRemark());
            } else {
                orderViewHolder.goodsRemark.setText("");
            }

            TextUtils.isEmpty(mList.get(position).getSku_desc());
            // There are four cases, each setting goodsAttr. If both sku_desc and remark are
            // present, both are shown. If only the remark is present, the remark is shown alone.
            // If only sku_desc is present, it is shown with "无" as the remark. If neither is
            // present, only "备注：无" is shown.
            if (!TextUtils.isEmpty(mList.get(position).getRemark()) && !TextUtils.isEmpty(mList.get(position).getSku_desc())) {
                orderViewHolder.goodsAttr.setText(mList.get(position).getSku_desc() + " 备注：" + mList.get(position).getRemark());
            } else if (!TextUtils.isEmpty(mList.get(position).getRemark()) && TextUtils.isEmpty(mList.get(position).getSku_desc())) {
                orderViewHolder.goodsAttr.setText("备注：" + mList.get(position).getRemark());
            } else if (TextUtils.isEmpty(mList.get(position).getRemark()) && !TextUtils.isEmpty(mList.get(position).getSku_desc())) {
                orderViewHolder.goodsAttr.setText(mList.get(position).getSku_desc() + " 备注：无");
            } else {
                orderViewHolder.goodsAttr.setText("备注：无");
            }


            orderViewHolder.tvReplyContent.setText(mList.get(position).getMessage_title());
            orderViewHolder.userIcon.setImageURI(mList.get(position).getIcon());
            orderViewHolder.tvUserName.setText(mList.get(position).getNick());

            orderViewHolder.goodsTitle.setText(mList.get(position).getE_title());
            orderViewHolder.tvMyComment.setText(mList.get(position).getE_title());
            orderViewHolder.tvTime.setText(mList.get(position).getCreate_time());
            orderViewHolder.goodsImg.setImageURI(mList.get(position).getE_image());

            // Listeners are attached again on every getView because rows are recycled. Each new
            // listener captures this call's position, so a tap reads the item now at that
            // position.
            orderViewHolder.goodsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeepLinkRouter.JumpByUrl(context,mList.get(position).getUrl_string());
                }
            });

            // This overwrites the e_title set earlier, so the row shows the user's own comment
            // with a label.
            orderViewHolder.tvMyComment.setText("我的评论：" + mList.get(position).getMy_comments());

            orderViewHolder.tvMyComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The e_id and e_type extras are turned into strings by concatenating with "",
                    // while main_id is passed with its own type. AllCommentNewActivity has to read
                    // them with the matching getters.
                    Intent intent = new Intent(context, AllCommentNewActivity.class);
                    intent.putExtra("e_id", mList.get(position).getEid() + "");
                    intent.putExtra("main_id", mList.get(position).getMain_id());
                    intent.putExtra("e_type", mList.get(position).getE_type() + "");
                    context.startActivity(intent);
                }
            });
        } else {
            NormalViewHolder normalViewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.message_item_layut, parent, false);
                normalViewHolder = new NormalViewHolder(convertView);
                convertView.setTag(normalViewHolder);
            } else {
                normalViewHolder = (NormalViewHolder) convertView.getTag();
            }


            // Both text views are set in every branch below, because a recycled row may still show
            // the previous item's visibility, text or grey background.
            TextView tvReplyContent = normalViewHolder.tvReplyContent;
            TextView tvReplyComment = normalViewHolder.tvReplyComment;

            // Type 0 is a reply to the user's comment, and del decides the content. When del is 0,
            // the reply text is shown with no padding and a transparent background. For any other
            // del value, a "deleted" notice is shown with padding of 5 and 2 pixels and a light
            // grey background.
            if (mList.get(position).getMessage_type() == 0) {// 表示消息模块中的有评论
                tvReplyComment.setVisibility(View.VISIBLE);
                if (mList.get(position).getDel() == 0) {//未删除
                    tvReplyContent.setPadding(0, 0, 0, 0);
                    tvReplyContent.setText(mList.get(position).getReply_comments());
                    tvReplyContent.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    tvReplyContent.setPadding(5, 2, 5, 2);
                    tvReplyContent.setText("该评论已删除");
                    tvReplyContent.setBackgroundColor(0xfff5f5f5);
                }
            } else if (mList.get(position).getMessage_type() == 1) {//点赞
                tvReplyComment.setVisibility(View.GONE);
                tvReplyContent.setText("赞了我的评论");
                tvReplyContent.setBackgroundColor(Color.TRANSPARENT);
            } else {//评论已被屏蔽
                tvReplyComment.setVisibility(View.GONE);
                tvReplyContent.setBackgroundColor(Color.TRANSPARENT);
                setExposeContent(tvReplyContent);
            }


            normalViewHolder.userCommentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a blocked notice, type 2, does nothing. Every other type opens the
                    // comment screen with the same extras as the tvMyComment listener.
                    if (mList.get(position).getMessage_type() != 2) {// message_type为2时不跳转
                        Intent intent = new Intent(context, AllCommentNewActivity.class);
                        intent.putExtra("e_id", mList.get(position).getEid() + "");
                        intent.putExtra("main_id", mList.get(position).getMain_id());
                        intent.putExtra("e_type", mList.get(position).getE_type() + "");
                        context.startActivity(intent);
                    }
                }
            });

            normalViewHolder.userIcon.setImageURI(mList.get(position).getIcon());
            normalViewHolder.tvUserName.setText(mList.get(position).getNick());

            normalViewHolder.goodsTitle.setText(mList.get(position).getE_title());
            normalViewHolder.tvMyComment.setText(mList.get(position).getE_title());
            normalViewHolder.tvTime.setText(mList.get(position).getCreate_time());
            normalViewHolder.goodsImg.setImageURI(mList.get(position).getE_image());


            normalViewHolder.goodsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goods entries, with e_type 1, open the goods detail screen using the id as a
                    // string extra. Every other entry type is routed through DeepLinkRouter using
                    // the item's URL.
                    if (mList.get(position).getE_type() == 1) {
                        Intent intent = new Intent(context, GoodsDetail2Activity.class);
                        intent.putExtra("did", mList.get(position).getEid() + "");
                        context.startActivity(intent);
                    } else {
                        DeepLinkRouter.JumpByUrl(context, mList.get(position).getUrl_string());
                    }
                }
            });

            normalViewHolder.tvMyComment.setText("我的评论：" + mList.get(position).getMy_comments());
            normalViewHolder.tvMyComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AllCommentNewActivity.class);
                    intent.putExtra("e_id", mList.get(position).getEid() + "");
                    intent.putExtra("main_id", mList.get(position).getMain_id());
                    intent.putExtra("e_type", mList.get(position).getE_type() + "");
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }


    /**
     * The field names must match the binding class that ButterKnife.bind uses. Every id listed
     * here must exist in the order row layout.
     */
    class OrderViewHolder {
        @BindView(R.id.user_icon)
        SimpleDraweeView userIcon;
        @BindView(R.id.tv_user_name)
        TextView tvUserName;
        @BindView(R.id.tv_time)
        TextView tvTime;

        @BindView(R.id.tv_reply_comment)
        TextView tvReplyComment;
        @BindView(R.id.tv_reply_content)
        TextView tvReplyContent;
        @BindView(R.id.user_comment_layout)
        RelativeLayout userCommentLayout;
        @BindView(R.id.goods_img)
        SimpleDraweeView goodsImg;
        @BindView(R.id.goods_title)

        TextView goodsTitle;
        @BindView(R.id.goods_attr)
        TextView goodsAttr;
        @BindView(R.id.goods_remark)
        TextView goodsRemark;
        @BindView(R.id.goods_price)
        TextView goodsPrice;
        @BindView(R.id.goods_num)
        TextView goodsNum;
        @BindView(R.id.goods_mall)
        TextView goodsMall;
        @BindView(R.id.tv_my_comment)
        TextView tvMyComment;
        @BindView(R.id.goods_layout)
        RelativeLayout goodsLayout;
        @BindView(R.id.order_status)
        TextView orderStatus;
        @BindView(R.id.order_num)
        TextView orderNum;

        /**
         * The Unbinder returned by bind is not kept, so these view references last as long as the
         * holder does.
         */
        OrderViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * This holder holds the subset of views present in the normal row layout. Its ids must exist
     * in that layout, or bind throws.
     */
    class NormalViewHolder {
        @BindView(R.id.user_icon)
        SimpleDraweeView userIcon;
        @BindView(R.id.tv_user_name)
        TextView tvUserName;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_reply_comment)
        TextView tvReplyComment;
        @BindView(R.id.tv_reply_content)
        TextView tvReplyContent;
        @BindView(R.id.user_comment_layout)
        RelativeLayout userCommentLayout;
        @BindView(R.id.goods_img)
        SimpleDraweeView goodsImg;
        @BindView(R.id.goods_title)
        TextView goodsTitle;
        @BindView(R.id.tv_my_comment)
        TextView tvMyComment;
        @BindView(R.id.goods_layout)
        RelativeLayout goodsLayout;


        NormalViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    /**
     * 为TextView设置社区规范链接Span
     *
     * @param tv
     */
    public void setExposeContent(TextView tv) {

        // The link covers characters 7 to 17, which is the bracketed title with both brackets
        // included. The end index of 18 is exclusive. If this text is edited, the three span
        // ranges below must be shifted to match.
        String text = "您的评论违反了《天天跟我买社区规范》已被屏蔽";
        SpannableString textSpan = new SpannableString(text);

        // Only the path part is passed through Uri.encode. This percent-encodes the non-ASCII file
        // name so that it can sit inside the viewer's file parameter.
        String url = "http://mozilla.github.io/pdf.js/web/viewer.html?file=http://www.community.example" + Uri.encode("/社区指导原则.pdf");
        textSpan.setSpan(new WebLinkSpan(url), 7, 18, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        textSpan.setSpan(new UnderlineSpan(), 7, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 下划线

        textSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5B92E1")), 7, 18, // 颜色
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is needed for ClickableSpan to receive taps. It stays set on the
        // TextView, so the view remains link-aware after being recycled.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(textSpan);
    }

    /**
     * 点击后在网页中打开链接的Span
     */
    class WebLinkSpan extends ClickableSpan {
        /**
         * This holds the URL handed to the web view when the span is tapped.
         */
        private String content;

        public WebLinkSpan(String content) {
            super();
            this.content = content;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so this span does not apply ClickableSpan's default link colour
            // or underline. The colour and underline come from the separate spans set in
            // setExposeContent.
            ds.setUnderlineText(false); // 去除超链接的下划线
        }

        @Override
        public void onClick(View widget) {
            // The adapter's context is used to start the activity. The URL is passed under the
            // "weburl" key, which X5WebViewActivity reads.
            Intent intent = new Intent(context, X5WebViewActivity.class);
            intent.putExtra("weburl", content);
            context.startActivity(intent);
        }
    }


}
