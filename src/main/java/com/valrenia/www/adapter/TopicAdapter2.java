/*
 * Drives a topic list with two row types. Entries with a non-null title_url become banner rows.
 * All other entries become content rows showing up to two goods cards side by side.
 * getItemViewType chooses the type and getViewTypeCount reports two, so a recycled view always
 * matches the holder class cast in getView. Each content card shows the title, description, price,
 * mall, image and an expiry mask. Tapping a card opens a disclosure detail URL through JumpRouter.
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

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.goods.TopicDetailInfo;
import com.valrenia.www.goods.TopicInfo;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;

import java.util.List;

public class TopicAdapter2 extends BaseAdapter{

    private List<TopicInfo> list;
    private Context context;
    /**
     * Type values must lie in 0 to getViewTypeCount() - 1, because the list view uses them as
     * indexes into its recycle pools.
     */
    private static int TITLE = 0;
    private static int CONTENT = 1 ;

    public TopicAdapter2(List<TopicInfo> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Only null counts as content; an empty title_url still makes a banner row.
        if (list.get(position).title_url != null)
            return TITLE;
        else
            return CONTENT;
    }

    @Override
    public int getViewTypeCount() {
        // Keeps recycling per type, so the holder casts below never see a view of the other type.
        return 2;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // For a null or empty list this returns the boxed Integer 0 instead of a TopicInfo.
        return list == null || list.isEmpty()? 0 : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (getItemViewType(i) == TITLE) {
            TitleViewHolder titleViewHolder=null;
            final TopicInfo titleBean = list.get(i);
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.cell_goods_topic_title,viewGroup,false);
                titleViewHolder = new TitleViewHolder();
                titleViewHolder.title_album = convertView.findViewById(R.id.titleImage);
                convertView.setTag(titleViewHolder);
            }else{
                titleViewHolder= (TitleViewHolder) convertView.getTag();
            }

            // The banner is set up only when the URL text contains "size". The "size" query
            // parameter is read as width divided by height, e.g. size=1.5 gives a banner 1.5 times
            // as wide as tall. A missing or non-numeric value sets no ratio.
            String uri_param = titleBean.title_url;
            Uri uri;
            uri = Uri.parse(titleBean.title_url);
            // A substring match on the whole URL, so "size" anywhere in the path or in another
            // parameter name also takes this branch.
            if (uri_param.contains("size")){
                String str_size = uri.getQueryParameter("size");
                titleViewHolder.title_album.setAspectRatio(AppUtils.parseFloat(str_size));
                titleViewHolder.title_album.setImageURI(uri);
                // FIT_CENTER scales the image to fit inside the box set by the ratio without
                // cropping.
                titleViewHolder.title_album.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            } else {
                // Both resets are needed because a recycled banner view may still hold the
                // previous row's ratio and picture.
                titleViewHolder.title_album.setAspectRatio(0f);
                titleViewHolder.title_album.setImageURI((Uri) null);
            }
            return convertView;
        }else {
            ContentViewHolder contentViewHolder = null;
            Uri uri;
            TopicInfo topicInfo = list.get(i);
            // TopicDisclosuresBeans must be non-null here.
            int count = topicInfo.TopicDisclosuresBeans.size();
            if (count <= 0) {
                return null;
            }
            final TopicDetailInfo.TopicGoodsList.TopicGoodsItem goodsBean1 = topicInfo.TopicDisclosuresBeans.get(0);
            final TopicDetailInfo.TopicGoodsList.TopicGoodsItem goodsBean2;
            // Only the first two goods are shown; with three items, the third never appears.
            if (topicInfo.TopicDisclosuresBeans.size() > 1) {
                goodsBean2 = topicInfo.TopicDisclosuresBeans.get(1);
            } else {
                goodsBean2 = null;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.cell_goods_topic_content2, viewGroup, false);
                contentViewHolder = new ContentViewHolder();
                contentViewHolder.goods1 = convertView.findViewById(R.id.goods1);
                contentViewHolder.goods2 = convertView.findViewById(R.id.goods2);
                // Both cards use the same child ids, so each lookup is scoped to goods1 or goods2
                // rather than to convertView.
                contentViewHolder.iv_album = contentViewHolder.goods1.findViewById(R.id.album);
                contentViewHolder.tv_title = contentViewHolder.goods1.findViewById(R.id.title);
                contentViewHolder.tv_desc = contentViewHolder.goods1.findViewById(R.id.desc);
                contentViewHolder.tv_price = contentViewHolder.goods1.findViewById(R.id.price);
                contentViewHolder.tv_channel = contentViewHolder.goods1.findViewById(R.id.channel);
                contentViewHolder.iv_mask = contentViewHolder.goods1.findViewById(R.id.mask);

                contentViewHolder.iv_album2 = contentViewHolder.goods2.findViewById(R.id.album);
                contentViewHolder.tv_title2 = contentViewHolder.goods2.findViewById(R.id.title);
                contentViewHolder.tv_desc2 = contentViewHolder.goods2.findViewById(R.id.desc);
                contentViewHolder.tv_price2 = contentViewHolder.goods2.findViewById(R.id.price);
                contentViewHolder.tv_channel2 = contentViewHolder.goods2.findViewById(R.id.channel);
                contentViewHolder.iv_mask2 = contentViewHolder.goods2.findViewById(R.id.mask);

                convertView.setTag(contentViewHolder);
            } else {
                contentViewHolder = (ContentViewHolder) convertView.getTag();
            }

            // Visibility depends on getTitle, while the text shown is getRecommend_desc; INVISIBLE
            // keeps the view's space in the layout.
            if (!TextUtils.isEmpty(goodsBean1.getTitle())) {
                contentViewHolder.tv_title.setVisibility(View.VISIBLE);
                contentViewHolder.tv_title.setText(goodsBean1.getRecommend_desc());
            } else {
                contentViewHolder.tv_title.setVisibility(View.INVISIBLE);
            }
            contentViewHolder.tv_desc.setText(goodsBean1.getTitle());
            contentViewHolder.tv_price.setText("¥ " + goodsBean1.getPrice());
            contentViewHolder.tv_channel.setText(" | 来自" + goodsBean1.getMall());
            if (goodsBean1.getImage_url() != null) {
                uri = Uri.parse(goodsBean1.getImage_url());
                contentViewHolder.iv_album.setImageURI(uri);
            } else {
                // Cleared explicitly so a recycled row does not keep the previous item's image.
                contentViewHolder.iv_album.setImageURI((Uri) null);
            }
            // A status of -1 shows the home_over_time overlay; every other status hides it.
            if (goodsBean1.getStatus() == -1) {
                contentViewHolder.iv_mask.setVisibility(View.VISIBLE);
                contentViewHolder.iv_mask.setImageResource(R.mipmap.home_over_time);
            } else {
                contentViewHolder.iv_mask.setVisibility(View.GONE);
            }


            if (goodsBean2 != null) {
                contentViewHolder.goods2.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(goodsBean2.getTitle())) {
                    contentViewHolder.tv_title2.setVisibility(View.VISIBLE);
                    contentViewHolder.tv_title2.setText(goodsBean2.getRecommend_desc());
                } else {
                    contentViewHolder.tv_title2.setVisibility(View.INVISIBLE);
                }
                contentViewHolder.tv_desc2.setText(goodsBean2.getTitle());
                contentViewHolder.tv_price2.setText("¥ " + AppUtils.doubleTrans1(goodsBean2.getPrice()));
                contentViewHolder.tv_channel2.setText(" | 来自" + goodsBean2.getMall());
                if (goodsBean2.getImage_url() != null) {
                    uri = Uri.parse(goodsBean2.getImage_url());
                    contentViewHolder.iv_album2.setImageURI(uri);
                } else {
                    contentViewHolder.iv_album2.setImageURI((Uri) null);
                }
            } else {
                // INVISIBLE rather than GONE keeps the second slot's space in the layout when
                // there is only one goods item.
                contentViewHolder.goods2.setVisibility(View.INVISIBLE);
            }
            // Checked apart from the binding above, so a row without a second item hides the mask
            // and none lingers from a recycled row.
            if (goodsBean2 != null && goodsBean2.getStatus() == -1) {
                contentViewHolder.iv_mask2.setVisibility(View.VISIBLE);
                contentViewHolder.iv_mask2.setImageResource(R.mipmap.home_over_time);
            } else {
                contentViewHolder.iv_mask2.setVisibility(View.GONE);
            }


            // Rebound on each bind so the click uses the current bean; with did 42 and source 3
            // the URL ends "&did=42&source=3".
            contentViewHolder.goods1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://url.app.example/?jumpType=disclosureDetail&did="+goodsBean1.getDid() + "&source=" + goodsBean1.getSource();
                    JumpRouter.JumpPlatfrom(context, url);
                }
            });
            contentViewHolder.goods2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://url.app.example/?jumpType=disclosureDetail&did=" + goodsBean2.getDid() + "&source=" + goodsBean2.getSource();
                    JumpRouter.JumpPlatfrom(context, url);
                }
            });
        }
        return convertView;
    }

    /**
     * Holds both cards' views, found once when the row is first inflated.
     */
    public static class ContentViewHolder{
        SimpleDraweeView iv_album,iv_album2;
        TextView tv_title,tv_title2,tv_desc,tv_desc2,tv_price,tv_price2,tv_channel,tv_channel2;
        View goods1,goods2;
        ImageView iv_mask ,iv_mask2;
    }

    /**
     * Holds the banner image view for title rows.
     */
    public static class TitleViewHolder{
        SimpleDraweeView title_album;
    }
}
