/*
 * Shows a list of Goods entries in one of two row layouts and lets the user subscribe to or
 * unsubscribe from each entry. getItemViewType maps type 1 to the GOODS layout and every other
 * type to the OTHERS layout, and getView sends the row to the matching builder. Each builder fills
 * the row by the entry's type (1 goods, 2 named icon, otherwise tag) and sets the subscribe button
 * from isSubscribe. A subscribe tap POSTs a favorite; an unsubscribe tap DELETEs it by fav_id. On
 * success the callback updates the bean, posts an EmptyMarkerThree event and calls
 * notifyDataSetChanged so every row rebinds from the changed beans.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.valrenia.www.activity.SubscribeListActivity;
import com.valrenia.www.model.Goods;
import com.valrenia.www.event.EmptyMarkerThree;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;

import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SubscribeListAdapter extends BaseAdapter {

    /**
     * View type ids must lie within 0..getViewTypeCount()-1, which ListView requires to keep
     * separate recycle pools.
     */
    private static final int GOODS = 0;
    private static final int OTHERS = 1;
    /**
     * Replaced as a whole by setList; every read goes through this field, so the adapter always
     * works on the latest list passed in.
     */
    private List<Goods> list;
    private Context context;

    public SubscribeListAdapter(Context context, List<Goods> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Swapping the reference alone would not redraw anything; notifyDataSetChanged makes the
     * ListView ask again for the count and the rows.
     */
    public void setList(List<Goods> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the position, so ids change when the list is reordered or replaced.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // ListView recycles views per view type, so the view passed to each builder was always
        // inflated from that builder's own layout and its tag cast holds.
        if (getItemViewType(position) == GOODS) {
            return getGoodsStyleView(position, view, viewGroup);
        } else {
            return getOtherStyleView(position, view, viewGroup);
        }

    }

    @Override
    public int getViewTypeCount() {
        // One layout for GOODS and one for OTHERS.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 1 uses the goods layout. For example, types 1, 2 and 3 map to 0, 1 and 1.
        if (list.get(position).type == 1)
            return GOODS;
        else {
            return OTHERS;
        }
    }

    /**
     * Inflates or reuses a cell_subscribe_list row, fills it from the bean's fields by bean type,
     * then wires the subscribe toggle and the row tap.
     */
    private View getGoodsStyleView(final int position, final View view, ViewGroup viewGroup) {
        View convertView;
        GoodsStyleHolder viewHolder;
        // The row's child views are looked up once at inflation and kept in the tag, so rebinding
        // a recycled row costs no view lookups.
        if (view == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_subscribe_list, viewGroup, false);
            viewHolder = new GoodsStyleHolder();
            viewHolder.iv_album = (SimpleDraweeView) convertView
                    .findViewById(R.id.album);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.tv_desc = (TextView) convertView
                    .findViewById(R.id.desc);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.tv_mall = (TextView) convertView.findViewById(R.id.tv_mall);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_subscribe = (TextView) convertView.findViewById(R.id.tv_subscribe);
            viewHolder.iv_mask = (ImageView) convertView.findViewById(R.id.mask);
            viewHolder.linearRightContent = convertView.findViewById(R.id.linearRightContent);
            viewHolder.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
            viewHolder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(viewHolder);
        } else {
            convertView = view;
            viewHolder = (GoodsStyleHolder) convertView.getTag();
        }

        final Goods bean = list.get(position);

        // Appending "" turns the value into a String, so setText treats it as text and not as a
        // resource id if the field is numeric. The value text gets a percent sign, e.g. 85 becomes
        // "85%".
        viewHolder.tv_comment_num.setText(bean.comment_count + "");
        viewHolder.tv_value.setText(bean.value_percentage + "%");

        if (bean.type == 1) {

            Uri albumUri = Uri.parse(bean.image_url);
            viewHolder.iv_album.setImageURI(albumUri);
            viewHolder.tv_title.setText(bean.title);

            // A goods entry with buy_status 0 and status -1 gets the over-time mask and half alpha
            // on its text views. The other branch resets mask and alpha to full, because a
            // recycled row may still carry the dimmed state.
            if (bean.buy_status == 0 && bean.status == -1) {

                viewHolder.iv_mask.setVisibility(View.VISIBLE);
                viewHolder.iv_mask.setImageResource(R.mipmap.home_over_time);
                viewHolder.tv_title.setAlpha(0.5f);
                viewHolder.tv_price.setAlpha(0.5f);
                viewHolder.tv_desc.setAlpha(0.5f);
                viewHolder.tv_mall.setAlpha(0.5f);
                viewHolder.tv_time.setAlpha(0.5f);

            } else {

                viewHolder.iv_mask.setVisibility(View.GONE);
                viewHolder.linearRightContent.setAlpha(1f);
                viewHolder.tv_title.setAlpha(1f);
                viewHolder.tv_price.setAlpha(1f);
                viewHolder.tv_desc.setAlpha(1f);
                viewHolder.tv_mall.setAlpha(1f);
                viewHolder.tv_time.setAlpha(1f);

            }

            viewHolder.tv_desc.setText(bean.editor_rec_desc);

            // Visibility is set in both branches so a price hidden for an earlier item reappears
            // when the row is reused.
            if (!AppUtils.isEmpty(bean.deal_price)) {
                viewHolder.tv_price.setText(bean.deal_price);
                viewHolder.tv_price.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tv_price.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(bean.mall)) {
                viewHolder.tv_mall.setText(bean.mall);
                viewHolder.tv_mall.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tv_mall.setVisibility(View.GONE);
            }

            viewHolder.tv_time.setText(bean.time_string);

        } else if (bean.type == 2) {

            // A type 2 entry uses its icon and name only; the other text views are cleared so no
            // stale goods text stays behind.
            viewHolder.iv_mask.setVisibility(View.GONE);

            Uri albumUri = Uri.parse(bean.icon);
            viewHolder.iv_album.setImageURI(albumUri);

            viewHolder.tv_title.setText(bean.name);

            viewHolder.tv_price.setText("");
            viewHolder.tv_desc.setText("");
            viewHolder.tv_mall.setText("");
            viewHolder.tv_time.setText("");

            viewHolder.tv_price.setTypeface(Typeface.DEFAULT);

        } else {

            // Tag entries, meaning every type other than 1 and 2, show tag_image and tag_name and
            // put the description in the price view as smaller secondary-colored text.
            viewHolder.iv_mask.setVisibility(View.GONE);

            Uri albumUri = Uri.parse(bean.tag_image);
            viewHolder.iv_album.setImageURI(albumUri);
            viewHolder.tv_title.setText(bean.tag_name);
            // The color is an ARGB literal with full opacity.
            viewHolder.tv_title.setTextColor(0xFF1A1A1A);
            viewHolder.tv_price.setText(bean.description);
            // setTextSize(float) takes scaled pixels (sp).
            viewHolder.tv_price.setTextSize(12f);
            viewHolder.tv_price.setTextColor(context.getResources().getColor(R.color.color_item_desc_sec));
            viewHolder.tv_desc.setText("");
            viewHolder.tv_mall.setText("");
            viewHolder.tv_time.setText("");

        }

        // The button's label, background, color and listener are all chosen again on every bind
        // from isSubscribe, so a recycled row never keeps another entry's state or handler.
        if (!bean.isSubscribe) {

            viewHolder.tv_subscribe.setText("订阅");
            viewHolder.tv_subscribe.setBackgroundResource(R.drawable.bg_subscribe);
            viewHolder.tv_subscribe.setTextColor(context.getResources().getColor(R.color.color_item_EB4F47));

            // viewHolder is assigned in two branches, so it is not effectively final; this final
            // copy lets the anonymous callback use it.
            final GoodsStyleHolder finalViewHolder7 = viewHolder;
            viewHolder.tv_subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((SubscribeListActivity) context).showSimpleMessageDialogView(context);

                    // Goods (type 1) send their id as did, and every other type sends it as eid.
                    // Both send e_type as a string; for example a type 2 entry with id 7 sends eid
                    // 7 and e_type "2".
                    JSONObject jsonForm = new JSONObject();

                    if (bean.type == 1) {
                        jsonForm.put("did", bean.id);
                        jsonForm.put("e_type", bean.type + "");
                    } else {
                        jsonForm.put("eid", bean.id);
                        jsonForm.put("e_type", bean.type + "");
                    }

                    // The JSON body is POSTed. The response must be a JSON object whose "id"
                    // becomes fav_id, which the unsubscribe DELETE needs later.
                    new NetworkRequest.RequestBuilder().configDefault(HttpClient
                            .postString()
                            .mediaType(MediaType.parse("application/json"))
                            .content(jsonForm.toString())
                            .url("https://www.shop.example/lsj/v3/favorite")).build()
                            .execute(new AuthAwareCallback() {
                                @Override
                                public void onResponse(String response, int id) {
                                    super.onResponse(response, id);

                                    // The event is posted before the response is parsed, so
                                    // subscribers hear about the change even if the parse below
                                    // throws.
                                    EventBus.getDefault().post(new EmptyMarkerThree());

                                    JSONObject responseObj = JSONObject.parseObject(response);
                                    String fav_id = responseObj.getString("id");

                                    // Updating the bean matters more than the direct button
                                    // updates below. notifyDataSetChanged rebinds every row from
                                    // the beans, and that rebind also swaps in the unsubscribe
                                    // listener.
                                    bean.fav_id = fav_id;
                                    bean.isSubscribe = true;
                                    finalViewHolder7.tv_subscribe.setText("已订阅");
                                    finalViewHolder7.tv_subscribe.setBackgroundResource(R.drawable.bg_subscribe_already);
                                    finalViewHolder7.tv_subscribe.setTextColor(context.getResources().getColor(R.color.my_header_desc));
                                    notifyDataSetChanged();

                                }

                            });

                }
            });

        } else {

            viewHolder.tv_subscribe.setText("已订阅");
            viewHolder.tv_subscribe.setBackgroundResource(R.drawable.bg_subscribe_already);
            viewHolder.tv_subscribe.setTextColor(context.getResources().getColor(R.color.my_header_desc));
            final GoodsStyleHolder finalViewHolder8 = viewHolder;

            viewHolder.tv_subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The favorite is deleted by the fav_id query parameter. For entries that
                    // arrive already subscribed, fav_id must already be set on the bean, because
                    // this adapter only sets it in the subscribe callback.
                    new NetworkRequest.RequestBuilder().configDefault(HttpClient
                            .delete()
                            .url("https://www.shop.example/lsj/v3/favorite" + "?id=" + bean.fav_id)).build()
                            .execute(new AuthAwareCallback() {
                                @Override
                                public void onResponse(String response, int id) {
                                    super.onResponse(response, id);

                                    EventBus.getDefault().post(new EmptyMarkerThree());

                                    // Only the flag is cleared; fav_id keeps its old value until a
                                    // new subscribe overwrites it.
                                    bean.isSubscribe = false;

                                    finalViewHolder8.tv_subscribe.setText("订阅");
                                    finalViewHolder8.tv_subscribe.setBackgroundResource(R.drawable.bg_subscribe);
                                    finalViewHolder8.tv_subscribe.setTextColor(context.getResources().getColor(R.color.color_item_EB4F47));
                                    notifyDataSetChanged();

                                }
                            });

                }
            });

        }

        // A row tap opens GoodsDetail2Activity, passing the id as did, only for type 1; taps on
        // other types do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean.type == 1) {
                    Intent i = new Intent(context, GoodsDetail2Activity.class);
                    i.putExtra("did", bean.id);
                    context.startActivity(i);
                }
            }
        });

        return convertView;
    }

    /**
     * Builds a cell_subscribe_cate row with the same type-based filling and subscribe toggle as
     * the goods layout, but without comment count and value fields.
     */
    private View getOtherStyleView(final int position, final View view, ViewGroup viewGroup) {
        View convertView;
        OtherStyleHolder viewHolder;

        if (view == null) {
            // Inflated only when no recycled view of this type is available; the holder is cached
            // in the tag as in the goods layout.
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_subscribe_cate, viewGroup, false);
            viewHolder = new OtherStyleHolder();
            viewHolder.iv_album = (SimpleDraweeView) convertView
                    .findViewById(R.id.album);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.tv_desc = (TextView) convertView
                    .findViewById(R.id.desc);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.tv_mall = (TextView) convertView.findViewById(R.id.tv_mall);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_subscribe = (TextView) convertView.findViewById(R.id.tv_subscribe);
            viewHolder.iv_mask = (ImageView) convertView.findViewById(R.id.mask);
            viewHolder.linearRightContent = convertView.findViewById(R.id.linearRightContent);
            convertView.setTag(viewHolder);
        } else {
            convertView = view;
            viewHolder = (OtherStyleHolder) convertView.getTag();
        }

        final Goods bean = list.get(position);

        if (bean.type == 1) {

            Uri albumUri = Uri.parse(bean.image_url);
            viewHolder.iv_album.setImageURI(albumUri);
            viewHolder.tv_title.setText(bean.title);

            if (bean.buy_status == 0 && bean.status == -1) {

                viewHolder.iv_mask.setVisibility(View.VISIBLE);
                viewHolder.iv_mask.setImageResource(R.mipmap.home_over_time);
                viewHolder.tv_title.setAlpha(0.5f);
                viewHolder.tv_price.setAlpha(0.5f);
                viewHolder.tv_desc.setAlpha(0.5f);
                viewHolder.tv_mall.setAlpha(0.5f);
                viewHolder.tv_time.setAlpha(0.5f);

            } else {

                viewHolder.iv_mask.setVisibility(View.GONE);
                viewHolder.linearRightContent.setAlpha(1f);

            }

            viewHolder.tv_desc.setText(bean.editor_rec_desc);

            if (!AppUtils.isEmpty(bean.deal_price)) {
                viewHolder.tv_price.setText(bean.deal_price);
            }else{
                viewHolder.tv_price.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(bean.mall)) {
                viewHolder.tv_mall.setText(bean.mall);
            }else{
                viewHolder.tv_mall.setVisibility(View.GONE);
            }

            viewHolder.tv_time.setText(bean.time_string);

            // In this layout goods prices are shown bold, and tag entries reset to the default
            // typeface below, since the row may be reused across types.
            viewHolder.tv_price.setTypeface(Typeface.DEFAULT_BOLD);

        } else if (bean.type == 2) {

            viewHolder.iv_mask.setVisibility(View.GONE);

            Uri albumUri = Uri.parse(bean.icon);
            viewHolder.iv_album.setImageURI(albumUri);

            viewHolder.tv_title.setText(bean.name);

            viewHolder.tv_price.setText("");
            viewHolder.tv_desc.setText("");
            viewHolder.tv_mall.setText("");
            viewHolder.tv_time.setText("");

        } else {

            viewHolder.iv_mask.setVisibility(View.GONE);

            Uri albumUri = Uri.parse(bean.tag_image);
            viewHolder.iv_album.setImageURI(albumUri);
            viewHolder.tv_title.setText(bean.tag_name);
            viewHolder.tv_price.setText(bean.description);
            viewHolder.tv_price.setTextSize(12f);
            viewHolder.tv_price.setTextColor(context.getResources().getColor(R.color.color_item_desc_sec));
            viewHolder.tv_desc.setText("");
            viewHolder.tv_mall.setText("");
            viewHolder.tv_time.setText("");

            // Resets the bold face a goods entry may have left on this recycled row.
            viewHolder.tv_price.setTypeface(Typeface.DEFAULT);
        }

        // Same toggle as the goods layout: subscribe POSTs and stores fav_id, unsubscribe DELETEs
        // by fav_id, and both rebind through notifyDataSetChanged.
        if (!bean.isSubscribe) {

            viewHolder.tv_subscribe.setText("订阅");

            viewHolder.tv_subscribe.setBackgroundResource(R.drawable.bg_subscribe);
            viewHolder.tv_subscribe.setTextColor(context.getResources().getColor(R.color.color_item_EB4F47));

            // Final copy of the branch-assigned holder so the anonymous callback can use it.
            final OtherStyleHolder finalViewHolder7 = viewHolder;

            viewHolder.tv_subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((SubscribeListActivity) context).showSimpleMessageDialogView(context);

                    JSONObject jsonForm = new JSONObject();

                    // The body uses did for goods and eid for every other type, with e_type as a
                    // string.
                    if (bean.type == 1) {
                        jsonForm.put("did", bean.id);
                        jsonForm.put("e_type", bean.type + "");
                    } else {
                        jsonForm.put("eid", bean.id);
                        jsonForm.put("e_type", bean.type + "");
                    }

                    new NetworkRequest.RequestBuilder().configDefault(HttpClient
                            .postString()
                            .mediaType(MediaType.parse("application/json"))
                            .content(jsonForm.toString())
                            .url("https://www.shop.example/lsj/v3/favorite")).build()
                            .execute(new AuthAwareCallback() {
                                @Override
                                public void onResponse(String response, int id) {
                                    super.onResponse(response, id);

                                    EventBus.getDefault().post(new EmptyMarkerThree());

                                    // The response's "id" is kept as fav_id for a later
                                    // unsubscribe.
                                    JSONObject responseObj = JSONObject.parseObject(response);
                                    String fav_id = responseObj.getString("id");

                                    bean.fav_id = fav_id;
                                    bean.isSubscribe = true;
                                    finalViewHolder7.tv_subscribe.setText("已订阅");
                                    finalViewHolder7.tv_subscribe.setBackgroundResource(R.drawable.bg_subscribe_already);
                                    finalViewHolder7.tv_subscribe.setTextColor(context.getResources().getColor(R.color.my_header_desc));
                                    notifyDataSetChanged();

                                }

                            });

                }
            });

        } else {

            viewHolder.tv_subscribe.setText("已订阅");
            viewHolder.tv_subscribe.setBackgroundResource(R.drawable.bg_subscribe_already);
            viewHolder.tv_subscribe.setTextColor(context.getResources().getColor(R.color.my_header_desc));

            final OtherStyleHolder finalViewHolder8 = viewHolder;
            viewHolder.tv_subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // DELETE by the fav_id stored on the bean.
                    new NetworkRequest.RequestBuilder().configDefault(HttpClient
                            .delete()
                            .url("https://www.shop.example/lsj/v3/favorite" + "?id=" + bean.fav_id)).build()
                            .execute(new AuthAwareCallback() {
                                @Override
                                public void onResponse(String response, int id) {
                                    super.onResponse(response, id);

                                    EventBus.getDefault().post(new EmptyMarkerThree());

                                    // Only isSubscribe is reset; the rebind below then attaches
                                    // the subscribe listener again.
                                    bean.isSubscribe = false;

                                    finalViewHolder8.tv_subscribe.setText("订阅");
                                    finalViewHolder8.tv_subscribe.setBackgroundResource(R.drawable.bg_subscribe);
                                    finalViewHolder8.tv_subscribe.setTextColor(context.getResources().getColor(R.color.color_item_EB4F47));
                                    notifyDataSetChanged();

                                }
                            });

                }
            });

        }

        return convertView;
    }

    /**
     * Holder for cell_subscribe_list rows; tv_comment_num and tv_value exist only in this layout.
     */
    static class GoodsStyleHolder {

        SimpleDraweeView iv_album;
        TextView tv_desc;
        TextView tv_title;
        TextView tv_price;
        TextView tv_mall;
        TextView tv_time;
        TextView tv_subscribe;
        ImageView iv_mask;
        TextView tv_comment_num;
        TextView tv_value;
        View linearRightContent;

    }

    /**
     * Holder for cell_subscribe_cate rows, found once at inflation and kept as the row's tag.
     */
    static class OtherStyleHolder {

        SimpleDraweeView iv_album;
        TextView tv_desc;
        TextView tv_title;
        TextView tv_price;
        TextView tv_mall;
        TextView tv_time;
        TextView tv_subscribe;
        ImageView iv_mask;
        View linearRightContent;

    }

}
