/*
 * Binds a mixed feed to list rows, with articles as type 1 and the other kind as type 0. Each row
 * gets an over-time mask, a member badge, a top badge, price or detail text, and a favourite star.
 * Tapping the star goes through LoginActivity.checkLogin, and its callback updates the star at
 * once and calls ZansNum. ZansNum sends a POST or DELETE depending on the item's current
 * is_collection flag. The pending identity set blocks a second request for an item while one is in
 * flight. On success the flag and count on the shared FeedItem are changed in place and the list
 * is rebound. Row taps open a web view for articles or route to a detail URL for type 0.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.http.HttpClient;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.activity.LoginActivity;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.customerview.AnimationImageView;
import com.valrenia.www.customerview.CenteredImageSpan;
import com.valrenia.www.home.FeedItem;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class RecommendAdapter extends BaseAdapter {

    /**
     * These values match the FeedItem.type values that getView tests as literals 0 and 1.
     */
    public static final int TYPE_BROKE = 0;
    public static final int TYPE_ARTICLE = 1;

    private List<FeedItem> list;
    private Context context;
    /**
     * Holds items with a favourite request in flight. It is keyed by object identity rather than
     * equals, so two distinct but equal FeedItem objects are tracked separately. ZansNum adds an
     * item, and both response and error callbacks remove it.
     */
    private final Set<FeedItem> pending = Collections.newSetFromMap(new IdentityHashMap<FeedItem, Boolean>());

    public RecommendAdapter(List<FeedItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.recommend_cell, parent,
                    false);
            viewHolder = new RecommendViewHolder();
            viewHolder.iv_album = (SimpleDraweeView) convertView
                    .findViewById(R.id.album);
            viewHolder.tv_title = (TextView) convertView
                    .findViewById(R.id.title);
            viewHolder.tv_desc = (TextView) convertView
                    .findViewById(R.id.desc);
            viewHolder.tv_price = (TextView) convertView
                    .findViewById(R.id.price);
            viewHolder.collect_count = (TextView) convertView.findViewById(R.id.collect_count);
            viewHolder.iv_mask = (ImageView) convertView
                    .findViewById(R.id.mask);
            viewHolder.ivTopping = (ImageView) convertView
                    .findViewById(R.id.ivTopping);
            viewHolder.linearRightContent = convertView.findViewById(R.id.linearRightContent);
            viewHolder.user_icon = (ImageView) convertView
                    .findViewById(R.id.user_icon);
            viewHolder.member_gif = (ImageView) convertView
                    .findViewById(R.id.member_gif);

            viewHolder.collect_icon = (AnimationImageView) convertView
                    .findViewById(R.id.collect_icon);

            viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);

            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

            viewHolder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);

            viewHolder.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecommendViewHolder) convertView.getTag();
        }

        final FeedItem mainBean = list.get(position);
        Uri uri = Uri.parse(mainBean.image_url);
        viewHolder.iv_album.setImageURI(uri);


        //蒙层显示逻辑
        if (mainBean.type == 1) //文章的蒙层控制
        {
            // The article mask shows when the item has status -1 and either goods_type is non-zero
            // or buy_status is 0. For example, goods_type 0 with buy_status 1 and status -1 stays
            // unmasked, while goods_type 2 with status -1 is masked whatever buy_status is.
            if ((mainBean.goods_type == 0 && mainBean.buy_status == 0 && mainBean.status == -1) ||
                    (mainBean.goods_type != 0 && mainBean.status == -1)) {
                viewHolder.iv_mask.setVisibility(View.VISIBLE);
                viewHolder.iv_mask.setImageResource(R.mipmap.home_over_time);
                // Besides the mask, the right-hand text block is dimmed to half opacity. Each
                // branch resets alpha to 1 so recycled rows do not keep the dimming.
                viewHolder.linearRightContent.setAlpha(0.5f);
            } else {
                viewHolder.iv_mask.setVisibility(View.GONE);
                viewHolder.linearRightContent.setAlpha(1f);
            }
        } else if (mainBean.type == 0) //爆料的蒙层控制
        {
            // A type 0 item is masked only when buy_status is 0 and status is -1.
            if (mainBean.buy_status == 0 && mainBean.status == -1) {
                viewHolder.iv_mask.setVisibility(View.VISIBLE);
                viewHolder.iv_mask.setImageResource(R.mipmap.home_over_time);
                viewHolder.linearRightContent.setAlpha(0.5f);
            } else {
                viewHolder.iv_mask.setVisibility(View.GONE);
                viewHolder.linearRightContent.setAlpha(1f);
            }
        }else {
            viewHolder.iv_mask.setVisibility(View.GONE);
            viewHolder.linearRightContent.setAlpha(1f);
        }


        // The animated member badge shows for goods_type 3 with buy_status 0 or 1. The title then
        // gets leading spaces so its text starts after the badge drawn over that area.
        if (mainBean.goods_type == 3 && (mainBean.buy_status == 0 || mainBean.buy_status == 1))
        {
            viewHolder.member_gif.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.mipmap.member_specail).into(viewHolder.member_gif);
            viewHolder.tv_title.setText("               " + mainBean.title);
        } else
        {
            viewHolder.member_gif.setVisibility(View.GONE);
            viewHolder.tv_title.setText(mainBean.title);
        }

        // A status of 1 with an image URL shows and loads the top badge. Anything else hides
        // it.
        if(mainBean.roof_placement_status == 1){

            if(!TextUtils.isEmpty(mainBean.roof_placement_image)){
                viewHolder.ivTopping.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(mainBean.roof_placement_image)
                        .into(viewHolder.ivTopping);
            } else {
                viewHolder.ivTopping.setVisibility(View.GONE);
            }

        }else{
            viewHolder.ivTopping.setVisibility(View.GONE);
        }

        viewHolder.tv_desc.setText(mainBean.editor_rec_desc);


        // A non-empty v_detail replaces the formatted price entirely.
        if (!AppUtils.isEmpty(mainBean.v_detail))
        {
            viewHolder.tv_price.setText(mainBean.v_detail);
        } else
        {
            viewHolder.tv_price.setText("¥ " + AppUtils.doubleTrans1(mainBean.price));
        }

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(mainBean.user_icon, viewHolder.user_icon,
                BaseApplication.getInstance().getDisplayDefaultImageViewSmall());

        // Any is_collection other than 0 shows the filled star.
        if (mainBean.is_collection == 0) {
            viewHolder.collect_icon.setImageResource(R.mipmap.emptystart);
        } else {
            viewHolder.collect_icon.setImageResource(R.mipmap.redstart);
        }

        // A final copy lets the anonymous listener reach the holder. Because the listener is
        // replaced on every bind, it always refers to the holder and item of the current bind.
        final RecommendViewHolder vh = viewHolder;
        viewHolder.collect_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.checkLogin(context, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // The icon and count colour change immediately, before the request.
                        // ZansNum then reads the still-unchanged is_collection to choose POST when
                        // it is 0 and DELETE otherwise.
                        if (mainBean.is_collection == 0) {
                            vh.collect_icon.setChooseType(true, R.mipmap.redstart);
                            vh.collect_icon.setImageResource(R.mipmap.redstart);
                            vh.collect_count.setTextColor(context.getResources().getColor(R.color.tt_red));
                            ZansNum(vh.collect_count, mainBean);
                        } else {
                            vh.collect_icon.setImageResource(R.mipmap.emptystart);
                            vh.collect_count.setTextColor(context.getResources().getColor(R.color.common_gray));
                            ZansNum(vh.collect_count, mainBean);
                        }
                    }
                });
            }
        });

        viewHolder.user_name.setText(TextUtils.isEmpty(mainBean.mall) ? "" : mainBean.mall);
        viewHolder.tvTime.setText(TextUtils.isEmpty(mainBean.release_time) ? "" : mainBean.release_time);
        // The count is formatted by AppUtils.getFormatCount with "0" passed as its second
        // argument.
        viewHolder.collect_count.setText(AppUtils.getFormatCount(mainBean.collection_count, "0"));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens X5WebViewActivity with the article URL and passes the whole
                // FeedItem as an extra. That putExtra call only compiles if FeedItem is
                // Serializable or Parcelable.
                if (mainBean.type == 1) {
                    Intent intent = new Intent(v.getContext(), X5WebViewActivity.class);
                    intent.putExtra("weburl", mainBean.url_string);
                    intent.putExtra("ARTICLE_SHARE_INFO", mainBean);
                    v.getContext().startActivity(intent);

                } else if (mainBean.type == 0) {
                    //路由跳转
                    String url = "https://url.shopping-app.example/?jumpType=disclosureDetail&did="+mainBean.id+"&source="+mainBean.source;
                    // Type 0 routes using the item's id, not a did field, plus its source. Any
                    // other type does nothing on tap.
                    JumpRouter.JumpPlatfrom(context,url);
                }
            }
        });

        // A value_percentage of 85 shows as "85%". Appending an empty string turns comment_count
        // into text, whereas a bare number passed to setText would be taken as a string resource
        // id.
        viewHolder.tv_value.setText(mainBean.value_percentage+"%");
        viewHolder.tv_comment_num.setText(mainBean.comment_count+"");

        return convertView;
    }

    /**
     * Prepends two spaces, then places the member badge drawable, bounded to 100 by 40 pixels, as
     * a centred image span over the first character only.
     */
    private SpannableString setTitle(String title) {
        title = "  " + title;
        SpannableString spannableString = new SpannableString(title);
        Drawable img = context.getResources().getDrawable(R.mipmap.member_specail);
        img.setBounds(0, 0, 100, 40);
        CenteredImageSpan centeredImageSpan = new CenteredImageSpan(img);
        spannableString.setSpan(centeredImageSpan,
                0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * If the item is already in pending, the call returns at once, so rapid double taps send one
     * request. A collected item, with is_collection 1, is removed by DELETE using the dids
     * parameter. Otherwise a POST with did adds it. Success flips the flag and moves the count by
     * one, for example 12 becoming 13 on POST, then repaints the text and rebinds. Error only
     * clears pending and logs, leaving the flag and count unchanged.
     */
    private void ZansNum(final TextView collect_count, final FeedItem mainBean) {
        if (!pending.add(mainBean)) return;
        if (mainBean.is_collection == 1) {
            new NetworkRequest.RequestBuilder()
                    .configDefault(HttpClient.delete().url("https://www.shopping-app.example/lsj/v3/collection?dids=" + mainBean.id + "&d_type=0"))
                    .build()
                    .execute(new AuthAwareCallback() {

                        @Override
                        public void onError(okhttp3.Call call, Exception e, int id) {
                            super.onError(call, e, id);
                            // Clearing pending in both callbacks lets the next tap on this item
                            // send a new request.
                            pending.remove(mainBean);
                            Log.d("CollectLog", "失败信息==" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);
                            pending.remove(mainBean);
                            mainBean.is_collection = 0;
                            mainBean.collection_count--;

                            collect_count.setText(AppUtils.getFormatCount(mainBean.collection_count, "0"));
                            collect_count.setTextColor(context.getResources().getColor(R.color.grary_down));
                            // notifyDataSetChanged rebinds every visible row, so the star icon is
                            // redrawn from the new is_collection value.
                            notifyDataSetChanged();

                        }
                    });
        } else {
            new NetworkRequest.RequestBuilder()
                    .configDefault(HttpClient.post().url("https://www.shopping-app.example/lsj/v3/collection?did=" + mainBean.id + "&d_type=0"))
                    .build()
                    .execute(new AuthAwareCallback() {

                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);
                            pending.remove(mainBean);
                            mainBean.is_collection = 1;
                            mainBean.collection_count++;
                            collect_count.setText(AppUtils.getFormatCount(mainBean.collection_count, "0"));
                            collect_count.setTextColor(context.getResources().getColor(R.color.tt_red));
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(okhttp3.Call call, Exception e, int id) {
                            super.onError(call, e, id);
                            pending.remove(mainBean);
                            Log.d("CollectLog", "失败信息==" + e.getMessage());
                        }
                    });
        }
    }

    /**
     * Caches one row's child views. getView fills it once per inflated view and reads it back from
     * the view tag on reuse.
     */
    static class RecommendViewHolder {
        SimpleDraweeView iv_album;
        TextView tv_title, tv_desc;
        TextView tv_price;
        ImageView iv_mask;
        ImageView user_icon;
        TextView user_name;
        TextView collect_count;
        public View linearRightContent;
        AnimationImageView collect_icon;
        ImageView member_gif;
        public ImageView ivTopping;
        public TextView tvTime;
        TextView tv_value;
        TextView tv_comment_num;
    }
}
