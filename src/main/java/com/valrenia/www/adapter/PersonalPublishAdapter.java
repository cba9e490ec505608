/*
 * Lists goods as cards with an image, title, description, price, an expiry mask and a favourite
 * star with its count, and lets the user toggle the favourite. getView binds each GoodsDetail
 * through a reusable PublishViewHolder; tapping the star first goes through the login check, then
 * ZansNum sends a delete or a post to the collection endpoint and, on success, flips
 * is_collection, adjusts collection_count and refreshes the list. Tapping the card passes a jump
 * URL with the item's did and source to JumpRouter.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.http.HttpClient;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.activity.LoginActivity;
import com.valrenia.www.home.GoodsDetail;
import com.valrenia.www.customerview.AnimationImageView;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest.RequestBuilder;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;

import java.util.List;

import okhttp3.Call;

public class PersonalPublishAdapter extends BaseAdapter {

    private Context context;
    /**
     * Read by index on every bind; ZansNum changes its elements in place after a successful
     * request.
     */
    private List<GoodsDetail> list;
    private String type;

    public PersonalPublishAdapter(List<GoodsDetail> list, Context context, String type) {
        this.list = list;
        this.context = context;
        this.type = type;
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
    public View getView(final int i, View convertView, ViewGroup parent) {
        PublishViewHolder viewHolder = null;
        // Child views are looked up once per inflated row and cached in the tag, so reused rows
        // skip the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_publish, parent, false);
            viewHolder = new PublishViewHolder();
            viewHolder.iv_album = (SimpleDraweeView) convertView.findViewById(R.id.album);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.collect_icon = (AnimationImageView) convertView.findViewById(R.id.collect_icon);
            viewHolder.iv_mask = (ImageView) convertView.findViewById(R.id.mask);
            viewHolder.bg_mask = convertView.findViewById(R.id.bg_mask);
            viewHolder.collect_count = (TextView) convertView.findViewById(R.id.collect_count);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PublishViewHolder) convertView.getTag();
        }
        final GoodsDetail mainBean = list.get(i);
        Uri uri = Uri.parse(mainBean.image_url);
        viewHolder.iv_album.setImageURI(uri);

        Log.d("123", "did : " + mainBean.did);
        for (int j = 0; j < BaseApplication.getInstance().scanHis.size(); j++) {
            Log.e("123", "did111 : " + BaseApplication.getInstance().scanHis.get(j));
        }
        // The dimming overlay shows for items whose did appears in the application-wide scanHis
        // list and is hidden otherwise, so a reused row never keeps another item's overlay.
        if (BaseApplication.getInstance().scanHis.contains(mainBean.did)) {
            viewHolder.bg_mask.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bg_mask.setVisibility(View.GONE);
        }

        viewHolder.tv_title.setText(mainBean.title);
        viewHolder.tv_desc.setText(mainBean.editor_rec_desc);
        // Puts a currency sign in front of the price as formatted by doubleTrans1.
        viewHolder.tv_price.setText("\uffe5" + AppUtils.doubleTrans1(mainBean.price));

        // A status of -1 shows the over-time image on the card; any other status hides the mask.
        if (mainBean.status == -1) {
            viewHolder.iv_mask.setVisibility(View.VISIBLE);
            viewHolder.iv_mask.setImageResource(R.mipmap.home_over_time);
        } else {
            viewHolder.iv_mask.setVisibility(View.GONE);
        }
        viewHolder.collect_count.setText(AppUtils.getFormatCount(mainBean.collection_count, "0"));
        // A value of 0 draws the empty star and grey count; every other value draws the red star
        // and red count.
        if (mainBean.is_collection == 0){
            viewHolder.collect_icon.setImageResource(R.mipmap.emptystart);
            viewHolder.collect_count.setTextColor(context.getResources().getColor(R.color.grary_down));
        }else{
            viewHolder.collect_icon.setImageResource(R.mipmap.redstart);
            viewHolder.collect_count.setTextColor(context.getResources().getColor(R.color.tt_red));
        }
        // The anonymous listener needs a final reference, and viewHolder is reassigned above, so
        // this copy is what the click handler updates.
        final PublishViewHolder finalViewHolder = viewHolder;
        viewHolder.collect_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断登录
                LoginActivity.checkLogin(context, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // The icon and colour change here at once, while is_collection and the
                        // count change only in ZansNum's success callback; its
                        // notifyDataSetChanged then rebinds the row from the updated fields.
                        if (mainBean.is_collection == 0) {
                            finalViewHolder.collect_icon.setChooseType(true, R.mipmap.redstart);
                            finalViewHolder.collect_icon.setImageResource(R.mipmap.redstart);
                            finalViewHolder.collect_count.setTextColor(context.getResources().getColor(R.color.tt_red));
                            ZansNum(finalViewHolder.collect_count,mainBean);
                        } else {
                            finalViewHolder.collect_icon.setImageResource(R.mipmap.emptystart);
                            finalViewHolder.collect_count.setTextColor(context.getResources().getColor(R.color.common_gray));
                            ZansNum(finalViewHolder.collect_count,mainBean);
                        }
                    }
                });


            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL carries did and source as query parameters and goes to JumpRouter rather
                // than starting an activity directly.
                String url = "https://url.shop.example/?jumpType=disclosureDetail&did=" + mainBean.did+"&source="+mainBean.source;
                JumpRouter.JumpPlatfrom(context, url);
            }
        });

        return convertView;
    }
    /**
     * Chooses the request from the current is_collection: 1 sends a DELETE with the did under
     * dids, any other value a POST with did, both with d_type=0. Only a successful response
     * changes mainBean, for example a count of 5 becomes 4 after removal or 6 after adding; on
     * error the model stays as it was and the message is logged.
     */
    private void ZansNum(final TextView collect_count,final GoodsDetail mainBean) {
        if (mainBean.is_collection == 1){//已收藏 ，  取消收藏
            new RequestBuilder().configDefault(HttpClient.delete().url("https://www.shop.example/lsj/v3/collection?dids="+mainBean.did+"&d_type=0")).build().execute(new AuthAwareCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call,e,id);
                    Log.d("Bing", "失败信息==" + e.getMessage());
                }

                @Override
                public void onResponse(String data, int id) {
                    super.onResponse(data, id);
                    mainBean.is_collection = 0;
                    mainBean.collection_count--;
                    collect_count.setText(AppUtils.getFormatCount(mainBean.collection_count, "0"));
                    collect_count.setTextColor(context.getResources().getColor(R.color.grary_down));
                    // Rebinding redraws the star from the new is_collection, which the immediate
                    // icon change in onLogin only anticipated.
                    notifyDataSetChanged();
                }
            });
        }else {
            new RequestBuilder().configDefault(HttpClient.post().url("https://www.shop.example/lsj/v3/collection?did=" + mainBean.did + "&d_type=0")).build().execute(new AuthAwareCallback() {
                @Override
                public void onResponse(String data, int id) {
                    super.onResponse(data, id);
                    mainBean.is_collection = 1;
                    mainBean.collection_count++;
                    collect_count.setText(AppUtils.getFormatCount(mainBean.collection_count, "0"));
                    collect_count.setTextColor(context.getResources().getColor(R.color.tt_red));
                    notifyDataSetChanged();
                }
                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call,e,id);
                    Log.d("Bing", "失败信息==" + e.getMessage());
                }
            });
        }
    }


    /**
     * Caches one card's child views in the row tag; collect_icon is the star, bg_mask the overlay
     * for items in scanHis and iv_mask the expiry image.
     */
    static class PublishViewHolder {

        SimpleDraweeView iv_album;
        TextView tv_title;
        TextView tv_desc;
        TextView tv_price;
        ImageView iv_mask;
        View bg_mask;
        AnimationImageView collect_icon;
        TextView collect_count;
    }
}
