/*
 * Lists a topic's goods in two row kinds: an item with a title image URL becomes a banner image
 * row, and any other item becomes a goods card with title, description, price, mall and a sold-out
 * mask. getItemViewType picks the kind, and getView binds it through a view holder kept in the
 * row's tag. Tapping a goods card builds a disclosure-detail link from the item's did and source
 * and passes it to JumpRouter.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.goods.TopicDetailInfo.TopicGoodsList.TopicGoodsItem;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;

import java.util.List;

public class TopicAdapter extends BaseAdapter {
    private List<TopicGoodsItem> list;
    private Context context;

    /**
     * View type values; getViewTypeCount returns 2 to match them, so recycled rows go back only to
     * their own kind.
     */
    private static int TITLE = 0;
    private static int CONTENT = 1;

    public TopicAdapter(List<TopicGoodsItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-null title_url, even an empty one, makes the row a title row.
        if (list.get(position).getTitle_url() != null) {
            return TITLE;
        }
        return CONTENT;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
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
        if (getItemViewType(position) == TITLE) {
            final TopicGoodsItem item = list.get(position);
            TitleViewHolder titleViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.cell_goods_topic_title, parent, false);
                titleViewHolder = new TitleViewHolder();
                titleViewHolder.title_album = (SimpleDraweeView) convertView.findViewById(R.id.titleImage);
                convertView.setTag(titleViewHolder);
            } else {
                titleViewHolder = (TitleViewHolder) convertView.getTag();
            }
            String imageUrl = item.getTitle_url();
            Uri uri = Uri.parse(imageUrl);
            // The aspect ratio comes from the size query parameter, so "...?size=1.5" gives 1.5.
            // The check only looks for the text "size" anywhere in the URL.
            if (imageUrl.contains("size")) {
                String size = uri.getQueryParameter("size");
                titleViewHolder.title_album.setAspectRatio(AppUtils.parseFloat(size));
                titleViewHolder.title_album.setImageURI(uri);
            } else {
                // Without a size, the ratio is reset to 0 and the image cleared, so a recycled row
                // does not keep the previous banner.
                titleViewHolder.title_album.setAspectRatio(0f);
                titleViewHolder.title_album.setImageURI((Uri) null);
            }
        } else {
            final TopicGoodsItem disclosuresBean = list.get(position);
            ContentViewHolder contentViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.cell_goods_topic_content, parent, false);
                contentViewHolder = new ContentViewHolder();
                contentViewHolder.iv_album = (SimpleDraweeView) convertView.findViewById(R.id.album);
                contentViewHolder.tv_title = (TextView) convertView.findViewById(R.id.title);
                contentViewHolder.tv_desc = (TextView) convertView.findViewById(R.id.desc);
                contentViewHolder.tv_price = (TextView) convertView.findViewById(R.id.price);
                contentViewHolder.tv_channel = (TextView) convertView.findViewById(R.id.channel);
                contentViewHolder.iv_mask = (ImageView) convertView.findViewById(R.id.mask);
                contentViewHolder.ll_comtainer = (LinearLayout) convertView.findViewById(R.id.ll_comtainer);
                convertView.setTag(contentViewHolder);
            } else {
                contentViewHolder = (ContentViewHolder) convertView.getTag();
            }
            // A non-empty title makes tv_title show the recommend_desc; otherwise the view is
            // INVISIBLE and keeps its space, while tv_desc always carries the title itself.
            if (!TextUtils.isEmpty(disclosuresBean.getTitle())) {
                contentViewHolder.tv_title.setVisibility(View.VISIBLE);
                contentViewHolder.tv_title.setText(disclosuresBean.getRecommend_desc());
            } else {
                contentViewHolder.tv_title.setVisibility(View.INVISIBLE);
            }
            contentViewHolder.tv_desc.setText(disclosuresBean.getTitle());
            // The price is formatted by AppUtils.doubleTrans1 after a "¥ " prefix.
            contentViewHolder.tv_price.setText("¥ " + AppUtils.doubleTrans1(disclosuresBean.getPrice()));
            contentViewHolder.tv_channel.setText(" | 来自" + disclosuresBean.getMall());
            // The image is cleared when there is no image URL, so a recycled row does not show the
            // previous item's picture.
            if (disclosuresBean.getImage_url() != null) {
                Uri uri = Uri.parse(disclosuresBean.getImage_url());
                contentViewHolder.iv_album.setImageURI(uri);
            } else {
                contentViewHolder.iv_album.setImageURI((Uri) null);
            }
            // A buy_status of 0 marks a sold-out item: the mask is shown and the card is drawn at
            // half opacity. Other values restore full opacity and hide the mask, which recycled
            // rows need.
            if (disclosuresBean.getBuy_status() == 0) {  //商品售罄遮罩
                contentViewHolder.iv_mask.setVisibility(View.VISIBLE);
                contentViewHolder.iv_mask.setImageResource(R.mipmap.home_over_time);
                contentViewHolder.ll_comtainer.setAlpha(0.5f);
            } else {
                contentViewHolder.ll_comtainer.setAlpha(1f);
                contentViewHolder.iv_mask.setVisibility(View.GONE);
            }
            // The listener is set on every bind, so a recycled row opens the item it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://url.app.example/?jumpType=disclosureDetail&did=" + disclosuresBean.getDid() + "&source=" + disclosuresBean.getSource();
                    JumpRouter.JumpPlatfrom(context, url);
                }
            });
        }
        return convertView;
    }

    /**
     * Holder for title rows, stored in the row's tag.
     */
    public static class TitleViewHolder {
        SimpleDraweeView title_album;
    }

    /**
     * Holder for goods-card rows, stored in the row's tag.
     */
    public static class ContentViewHolder {
        SimpleDraweeView iv_album;
        TextView tv_title, tv_desc, tv_price, tv_channel;
        ImageView iv_mask;
        LinearLayout ll_comtainer;
    }
}
