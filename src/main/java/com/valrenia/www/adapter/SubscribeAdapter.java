/*
 * Lists subscribed goods and deals in one of two modes chosen by hasSubscribed. getView binds each
 * Goods through a cached SubscribeViewHolder, dimming expired entries, choosing the price text and
 * switching between a layout with a subscribe toggle and release time, and one with the alternate
 * mall and time views showing time_string. The toggle adds a favourite with a JSON post whose
 * returned id is stored in fav_id, and removes it with a delete by that fav_id, then refreshes the
 * list; tapping a row opens GoodsDetail2Activity with the goods id.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.activity.GoodsDetail2Activity;
import com.valrenia.www.activity.MySubscribeActivity;
import com.valrenia.www.model.Goods;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest.RequestBuilder;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.EventTracker;

import java.util.List;

import okhttp3.MediaType;

public class SubscribeAdapter extends BaseAdapter {

    private Context context;
    private List<Goods> list;

    /**
     * Selects the layout mode for every row; it is public and is also set by setList together with
     * the data.
     */
    public boolean hasSubscribed = false;

    /**
     * goods.type is compared with the literals 0 and 1 in getView, the same values as these
     * constants.
     */
    public static final int TYPE_BROKE = 0;
    public static final int TYPE_ARTICLE = 1;

    public SubscribeAdapter(Context act, List<Goods> list) {
        this.context = act;
        this.list = list;
    }

    /**
     * Replaces the data and the mode together and then redraws, so rows never mix the new list
     * with the old mode.
     */
    public void setList(List<Goods> list, boolean hasSubscribed) {
        this.list = list;
        this.hasSubscribed = hasSubscribed;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubscribeViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_subscribe, parent, false);
            viewHolder = new SubscribeViewHolder();
            viewHolder.iv_album = (SimpleDraweeView) convertView.findViewById(R.id.album);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.tv_mall = (TextView) convertView.findViewById(R.id.tv_mall);
            viewHolder.tv_mall_unsubscribe = (TextView) convertView.findViewById(R.id.tv_mall_unsubscribe);
            viewHolder.tv_time_unsubscribe = (TextView) convertView.findViewById(R.id.tv_time_unsubscribe);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_subscribe = (TextView) convertView.findViewById(R.id.tv_subscribe);
            viewHolder.iv_mask = (ImageView) convertView.findViewById(R.id.mask);
            viewHolder.linearRightContent = convertView.findViewById(R.id.linearRightContent);
            viewHolder.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
            viewHolder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SubscribeViewHolder) convertView.getTag();
        }

        final Goods goods = list.get(position);
        Uri uri = Uri.parse(goods.image_url);
        viewHolder.iv_album.setImageURI(uri);
        viewHolder.tv_comment_num.setText(goods.comment_count+"");
        viewHolder.tv_value.setText(goods.value_percentage + "%");
        // For type 1, status -1 masks the item when goods_type is non-zero, or when goods_type is
        // 0 and buy_status is 0; for type 0 only status -1 with buy_status 0 masks it; other types
        // are never masked. For example type 1, goods_type 2, buy_status 1, status -1 is masked,
        // while the same item with goods_type 0 is not.
        if (goods.type == 1){
            if ((goods.goods_type == 0 && goods.buy_status == 0 && goods.status == -1) || (goods.goods_type != 0 && goods.status == -1)) {
                viewHolder.iv_mask.setVisibility(View.VISIBLE);
                viewHolder.iv_mask.setImageResource(R.mipmap.home_over_time);
                // Half alpha dims the text column of an expired item; the other branches reset it
                // to 1 because rows are reused.
                viewHolder.linearRightContent.setAlpha(0.5f);
            } else {
                viewHolder.iv_mask.setVisibility(View.GONE);
                viewHolder.linearRightContent.setAlpha(1.0f);
            }
        }else if (goods.type == 0){
            if (goods.buy_status == 0 && goods.status == -1) {
                viewHolder.iv_mask.setVisibility(View.VISIBLE);
                viewHolder.iv_mask.setImageResource(R.mipmap.home_over_time);
                viewHolder.linearRightContent.setAlpha(0.5f);
            } else {
                viewHolder.iv_mask.setVisibility(View.GONE);
                viewHolder.linearRightContent.setAlpha(1.0f);
            }
        }else {
            viewHolder.iv_mask.setVisibility(View.GONE);
            viewHolder.linearRightContent.setAlpha(1.0f);
        }
        viewHolder.tv_title.setText(goods.title);
        viewHolder.tv_desc.setText(goods.editor_rec_desc);
        // A non-empty deal_price is shown as given; otherwise the numeric price is formatted by
        // doubleTrans1 after a currency sign.
        if (!AppUtils.isEmpty(goods.deal_price)){
            viewHolder.tv_price.setText(goods.deal_price);
        }else {
            viewHolder.tv_price.setText("\u00a5 "+ AppUtils.doubleTrans1(goods.price));
        }

        // The mall text goes to both label variants because the mode block below decides which one
        // is visible.
        if (!TextUtils.isEmpty(goods.mall)){
            viewHolder.tv_mall.setText(goods.mall);
            viewHolder.tv_mall_unsubscribe.setText(goods.mall);
        }else {
            // This GONE is overridden by the hasSubscribed block below; clearing the text is what
            // stops a reused row from showing the previous item's mall.
            viewHolder.tv_mall.setVisibility(View.GONE);
            viewHolder.tv_mall.setText("");
            viewHolder.tv_mall_unsubscribe.setText("");
        }

        // Subscribed mode hides the toggle and swaps in the alternate mall and time views, which
        // show time_string instead of release_time.
        if (hasSubscribed){
            viewHolder.tv_subscribe.setVisibility(View.GONE);
            viewHolder.tv_mall.setVisibility(View.GONE);
            viewHolder.tv_mall_unsubscribe.setVisibility(View.VISIBLE);
            viewHolder.tv_time.setVisibility(View.GONE);
            viewHolder.tv_time_unsubscribe.setVisibility(View.VISIBLE);
            viewHolder.tv_time_unsubscribe.setText(goods.time_string);
        }else{
            viewHolder.tv_subscribe.setVisibility(View.VISIBLE);
            viewHolder.tv_mall.setVisibility(View.VISIBLE);
            viewHolder.tv_mall_unsubscribe.setVisibility(View.GONE);
            viewHolder.tv_time.setVisibility(View.VISIBLE);
            viewHolder.tv_time_unsubscribe.setVisibility(View.GONE);
            viewHolder.tv_time.setText(goods.release_time);
            // Both states use the same background and colour; only the label text and the click
            // action differ.
            if (goods.isSubscribe) {
                viewHolder.tv_subscribe.setText("已订阅");
                viewHolder.tv_subscribe.setBackgroundResource(R.drawable.bg_subscribe);
                viewHolder.tv_subscribe.setTextColor(context.getResources().getColor(R.color.color_item_EB4F47));
                // A final copy is needed for the anonymous listener because viewHolder is
                // reassigned above.
                final SubscribeViewHolder finalViewHolder = viewHolder;
                viewHolder.tv_subscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventTracker.traceMySubscribeEvent(context, goods);
                        // Removal relies on fav_id, which the add request stores from its
                        // response; success clears isSubscribe and restores the subscribe label,
                        // and the refresh rebinds the row with the add action.
                        new RequestBuilder().configDefault(HttpClient.delete().url("https://www.shop.example/lsj/v3/favorite?id=" + goods.fav_id)).build().execute(new AuthAwareCallback() {
                            @Override
                            public void onResponse(String data, int id) {
                                super.onResponse(data, id);
                                goods.isSubscribe = false;
                                finalViewHolder.tv_subscribe.setText("订阅");
                                finalViewHolder.tv_subscribe.setBackgroundResource(R.drawable.bg_subscribe);
                                finalViewHolder.tv_subscribe.setTextColor(context.getResources().getColor(R.color.color_item_EB4F47));
                                SubscribeAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }else{
                viewHolder.tv_subscribe.setText("订阅");
                viewHolder.tv_subscribe.setBackgroundResource(R.drawable.bg_subscribe);
                viewHolder.tv_subscribe.setTextColor(context.getResources().getColor(R.color.color_item_EB4F47));
                final SubscribeViewHolder finalViewHolder = viewHolder;
                viewHolder.tv_subscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The cast on the next line needs the adapter's context to be a
                        // MySubscribeActivity; any other context throws ClassCastException on this
                        // tap.
                        EventTracker.traceMyUnSubscribeEvent(context, goods);
                        ((MySubscribeActivity) context).showSimpleMessageDialogView(context);
                        // The request body is JSON with the goods id under did and e_type set to
                        // 1.
                        final JSONObject params = new JSONObject();
                        params.put("did", goods.id);
                        params.put("e_type", "1");
                        new RequestBuilder().configDefault(HttpClient.postString().mediaType(MediaType.parse("application/json")).content(params.toString()).url("https://www.shop.example/lsj/v3/favorite")).build().execute(new AuthAwareCallback() {
                            @Override
                            public void onResponse(String data, int id) {
                                super.onResponse(data, id);
                                // The response must be a JSON object with an id field; that id
                                // becomes fav_id, which the delete request uses later, and
                                // isSubscribe turns true.
                                JSONObject object = JSONObject.parseObject(data);
                                goods.fav_id = object.getString("id");
                                goods.isSubscribe = true;
                                finalViewHolder.tv_subscribe.setText("已订阅");
                                finalViewHolder.tv_subscribe.setBackgroundResource(R.drawable.bg_subscribe);
                                finalViewHolder.tv_subscribe.setTextColor(context.getResources().getColor(R.color.color_item_EB4F47));
                                SubscribeAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        }

        // Tapping the whole row opens the detail screen with the goods id as the did extra,
        // separately from the toggle's own click handler.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.traceMySubscribeClickEvent(context, goods);
                Intent intent = new Intent(context, GoodsDetail2Activity.class);
                intent.putExtra("did", goods.id);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches every child view of one cell; the _unsubscribe variants are the mall and time labels
     * used in subscribed mode.
     */
    static class SubscribeViewHolder {
        SimpleDraweeView iv_album;
        TextView tv_title;
        TextView tv_desc;
        TextView tv_price;
        TextView tv_mall;
        TextView tv_mall_unsubscribe;
        TextView tv_time_unsubscribe;
        TextView tv_time;
        TextView tv_subscribe;
        TextView tv_comment_num;
        ImageView iv_mask;
        View linearRightContent;
        TextView tv_value;
    }

}
