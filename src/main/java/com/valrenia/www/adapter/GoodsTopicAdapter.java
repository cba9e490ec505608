/*
 * Renders DisclosureItem entries as product cards with an image, an editor note, a title, a price,
 * the mall and an expired mask. Tapping a card opens the item's detail through JumpRouter.
 * setDataList replaces the backing list and refreshes the view. getView inflates a row once,
 * caches its views in a GoodsViewHolder stored as the row's tag, and rebinds every field on
 * recycled rows.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.model.DisclosureItem;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;

import java.util.List;

public class GoodsTopicAdapter extends BaseAdapter {

    private Context context;
    private List<DisclosureItem> list;

    public GoodsTopicAdapter(Context context, List<DisclosureItem> list) {
        this.context = context;
        this.list = list;
    }


    /**
     * Replaces only the reference; the previous list object is left as it was.
     */
    public void setDataList(List<DisclosureItem> list) {
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows look up each view once; recycled rows get the same holder back from their tag.
        GoodsViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_goods_topic_content, parent, false);
            holder = new GoodsViewHolder();
            holder.iv_album  = convertView.findViewById(R.id.album);
            holder.tv_title = convertView.findViewById(R.id.title);
            holder.tv_desc = convertView.findViewById(R.id.desc);
            holder.tv_price    = convertView.findViewById(R.id.price);
            holder.tv_channel = convertView.findViewById(R.id.channel);
            holder.iv_mask = convertView.findViewById(R.id.mask);
            convertView.setTag(holder);
        }else{
            holder = (GoodsViewHolder) convertView.getTag();
        }

       final DisclosureItem disclosuresBean = list.get(position);

        // An empty or missing editor note hides the title with INVISIBLE, which keeps its space in
        // the layout instead of collapsing it.
        if (!TextUtils.isEmpty(disclosuresBean.getEditor_rec_desc())) {
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.tv_title.setText(disclosuresBean.getEditor_rec_desc());
        }else {
            holder.tv_title.setVisibility(View.INVISIBLE);
        }

        holder.tv_desc.setText(disclosuresBean.getTitle());
        // The price is shown as "¥ " followed by the value formatted by AppUtils.doubleTrans1. The
        // channel line reads " | 来自" followed by the mall name.
        holder.tv_price.setText("¥ "+AppUtils.doubleTrans1(disclosuresBean.getPrice()));
        holder.tv_channel.setText(" | 来自"+disclosuresBean.getMall());

        // A null URL clears the image, so a recycled row does not keep the previous item's
        // picture.
        if (disclosuresBean.getImage_url() != null) {
            Uri uri = Uri.parse(disclosuresBean.getImage_url());
            holder.iv_album.setImageURI(uri);
        } else {
            holder.iv_album.setImageURI((Uri) null);
        }

        // Only status -1 shows the mask. Any other status hides it, which also resets recycled
        // rows.
        if (disclosuresBean.getStatus() == -1) { // 已经过期
            holder.iv_mask.setVisibility(View.VISIBLE);
            holder.iv_mask.setImageResource(R.mipmap.home_over_time); //已过期
        } else {
            holder.iv_mask.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump link carries the item's id as did and its source.
                // JumpRouter.JumpPlatfrom resolves where it leads.
                String link = "https://url.shop.example/?jumpType=disclosureDetail&did="+disclosuresBean.getId()+"&source="+disclosuresBean.getSource();

                JumpRouter.JumpPlatfrom(context, link);
            }
        });

        return convertView;
    }

    public static class GoodsViewHolder {
        SimpleDraweeView iv_album;
        TextView tv_title;
        TextView tv_desc;
        TextView tv_price;
        TextView tv_channel;
        ImageView iv_mask;
    }
}
