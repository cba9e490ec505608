/*
 * Shows hot categories as rows with an icon, a name and a subscribe toggle whose text follows the
 * bean's subscribed flag. A tap on a subscribed row sends a DELETE using the bean's fav_id. A tap
 * on an unsubscribed row shows a dialog on the hosting MySubscribeActivity, then POSTs a JSON
 * favorite and stores the returned id as fav_id. Each handled response updates the HotCategory
 * bean in place and calls notifyDataSetChanged, so the row text is redrawn from the bean.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.activity.MySubscribeActivity;
import com.valrenia.www.model.HotCategory;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;

import java.util.List;

import okhttp3.MediaType;

public class SubscribeAdapter2 extends BaseAdapter {

    private Context context;
    private List<HotCategory> list;

    /**
     * Replaces the backing list and redraws; it must be non-null, since getCount reads its size
     * without a check.
     */
    public void setDataList(List<HotCategory> list){
        this.list = list;
        notifyDataSetChanged();
    }

    public SubscribeAdapter2(Context context,List<HotCategory> list) {
        this.context = context;
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        final HotCategory bean = list.get(position);
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_subscribe_hot,parent,false);
            vh = new ViewHolder();
            vh.iv_album = convertView.findViewById(R.id.album);
            vh.tv_title = convertView.findViewById(R.id.title);
            vh.tv_subscribe = convertView.findViewById(R.id.tv_subscribe);
            convertView.setTag(vh);
        }else{
            vh= (ViewHolder) convertView.getTag();
        }

        vh.iv_album.setImageURI(Uri.parse(bean.getIcon()));
        vh.tv_title.setText(bean.getName());
        // The label is read from the bean on each bind, so the refresh after a toggle is what
        // changes the text.
        vh.tv_subscribe.setText(bean.isSubscribe() ? "已订阅" : "订阅");
        final ViewHolder finalVh = vh;
        vh.tv_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch is chosen from the bean's state at tap time, not at bind time, so an
                // older listener still acts on the current state.
                if (bean.isSubscribe()) {
                    new NetworkRequest.RequestBuilder()
                            .configDefault(HttpClient.delete()
                                    .url("https://www.app.example/lsj/v3/favorite?id=" + bean.getFav_id()))
                            .build()
                            .execute(new AuthAwareCallback() {
                                @Override
                                public void onResponse(final String response, final int id) {
                                    super.onResponse(response,id);
                                    // The local flag is flipped only inside onResponse; until a
                                    // response arrives the row keeps its old label.
                                    bean.setSubscribe(false);
                                    SubscribeAdapter2.this.notifyDataSetChanged();
                                }
                            });
                }else {
                    ((MySubscribeActivity) context).showSimpleMessageDialogView(context);
                    // Body sent as application/json: {"eid": the category id, "e_type": "2"}.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("eid",bean.getId());
                    jsonObject.put("e_type","2");
                    new NetworkRequest.RequestBuilder()
                            .configDefault(HttpClient.postString().mediaType(MediaType.parse("application/json")).content(jsonObject.toString()).url("https://www.app.example/lsj/v3/favorite"))
                            .build()
                            .execute(new AuthAwareCallback() {
                                @Override
                                public void onResponse(final String response, final int id) {
                                    super.onResponse(response,id);
                                    // The response is read as a JSON object whose "id" is kept as
                                    // fav_id, which a later unsubscribe tap puts in its DELETE
                                    // URL.
                                    JSONObject result= JSONObject.parseObject(response);

                                    bean.setFav_id(result.getString("id"));
                                    bean.setSubscribe(true);
                                    SubscribeAdapter2.this.notifyDataSetChanged();
                                }
                            });
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the three row views so a recycled row needs no lookups.
     */
    static class ViewHolder{
        SimpleDraweeView iv_album;
        TextView tv_title,tv_subscribe;
    }
}
