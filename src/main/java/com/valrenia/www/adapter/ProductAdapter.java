/*
 * Fills one row per timed goods item with its image, recommendation text, deal price, mall name
 * and time string. The title gets the same member badge handling as other goods lists: goods type
 * 3 shows the badge and pads the title, and any other type hides the badge and shows the plain
 * title.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.model.TimedGoodsPage;

import java.util.List;

public class ProductAdapter extends CommonAdapter<TimedGoodsPage.TimedGoodsItem> {

    public List<TimedGoodsPage.TimedGoodsItem> mList;
    public Context context;

    public ProductAdapter(Context context, List<TimedGoodsPage.TimedGoodsItem> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.mList = mDatas;
        this.context = context;
    }

    @Override
    public void convert(CommonViewHolder holder, TimedGoodsPage.TimedGoodsItem resultBean) {
        SimpleDraweeView image = (SimpleDraweeView) holder.findViewById(R.id.album);
        image.setImageURI(resultBean.getImage_url());
        ImageView maskIv=(ImageView) holder.findViewById(R.id.mask);
        TextView tv_2 = (TextView) holder.findViewById(R.id.desc);
        tv_2.setText(resultBean.getRec_desc());
        TextView tv_4 = (TextView) holder.findViewById(R.id.price);
        // The deal price is joined to "元" as it comes from the item, with no decimal formatting,
        // unlike the exchange list.
        tv_4.setText(resultBean.getDeal_price()+"元");
        TextView tv_5 = (TextView) holder.findViewById(R.id.user_name);
        tv_5.setText(resultBean.getMall());
        TextView tv_6 = (TextView) holder.findViewById(R.id.tvTime);
        tv_6.setText(resultBean.getTime_string());

        TextView title_tv=(TextView) holder.findViewById(R.id.title);
        ImageView member_gif=(ImageView) holder.findViewById(R.id.member_gif);
        // Both branches set the badge visibility, so a reused row never keeps the badge from
        // another item.
        if(resultBean.getGoods_type()==3){
            member_gif.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.mipmap.member_specail).into(member_gif);
            title_tv.setText("               "+resultBean.getTitle());
        }else{
            member_gif.setVisibility(View.GONE);
            title_tv.setText(resultBean.getTitle());
        }
    }
}
