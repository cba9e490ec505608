/*
 * Shows a list of OverdueCabbageItem goods rows in a RecyclerView, with image, title, description,
 * mall, price text, coupon and free-shipping labels, and an optional icon. Rows inflate
 * today_wonder_chosen_item, and ButterKnife binds their views into ViewHolder. onBindViewHolder
 * sets the label visibility from two fields: the coupon string and the free_post flag. Tapping a
 * row routes by item type. Type 0 opens GoodsDetail2Activity with the id. Types 1 and 2 build
 * deep-link URLs whose query values pass through enc and go to DeepLinkRouter.JumpByUrl. Other
 * types do nothing.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.activity.GoodsDetail2Activity;
import com.valrenia.www.model.CabbageResult.CabbageSelection.OverdueCabbageItem;
import com.valrenia.www.util.DeepLinkRouter;

import java.util.List;

public class WonderRvHistoryAdapter extends RecyclerView.Adapter<WonderRvHistoryAdapter.ViewHolder> {
    private Context context;
    private List<OverdueCabbageItem> list;

    public WonderRvHistoryAdapter(Context context, List<OverdueCabbageItem> datas) {
        this.context = context;
        this.list = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false applies the parent's layout params without attaching;
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.today_wonder_chosen_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.goodsTitle.setText(list.get(position).getTitle());
        viewHolder.goodsImg.setImageURI((list.get(position).getImage()));
        viewHolder.goodsDesc.setText(list.get(position).getEditor_rec_desc());
        viewHolder.goodsFrom.setText(list.get(position).getMall());
        viewHolder.goodsPrice.setText(list.get(position).getV_detail());
        // A coupon counts as present when non-empty and not "0". Its value is in hundredths and
        // divided as an integer: "1500" shows 15, and "150" shows 1. A non-integer string such as
        // "15.5" makes parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(list.get(position).getCoupon()) && !TextUtils.equals("0", list.get(position).getCoupon())) {
            // free_post 0 hides takeStatus and shows the coupon; 1 shows both. Any other value
            // changes neither label's visibility, so a recycled row keeps the state from its last
            // bind.
            if (list.get(position).getFree_post() == 0) {
                viewHolder.takeStatus.setVisibility(View.GONE);
                viewHolder.coupon.setVisibility(View.VISIBLE);
                int youhuiquan = Integer.parseInt(list.get(position).getCoupon()) / 100;
                viewHolder.coupon.setText(youhuiquan + "元券");
            } else if (list.get(position).getFree_post() == 1) {
                viewHolder.takeStatus.setVisibility(View.VISIBLE);
                viewHolder.coupon.setVisibility(View.VISIBLE);
                int youhuiquan = Integer.parseInt(list.get(position).getCoupon()) / 100;
                viewHolder.coupon.setText(youhuiquan + "元券");
            }
        } else if (TextUtils.isEmpty(list.get(position).getCoupon()) || TextUtils.equals("0", list.get(position).getCoupon())) {
            if (list.get(position).getFree_post() == 0) {
                // INVISIBLE instead of GONE keeps the labels' space, so rows without a coupon or
                // free shipping keep the same layout.
                viewHolder.takeStatus.setVisibility(View.INVISIBLE);
                viewHolder.coupon.setVisibility(View.INVISIBLE);
            } else if (TextUtils.isEmpty(list.get(position).getCoupon())
                    || TextUtils.equals("0", list.get(position).getCoupon()) && list.get(position).getFree_post() == 1) {
                viewHolder.takeStatus.setVisibility(View.GONE);
                viewHolder.coupon.setVisibility(View.VISIBLE);
                viewHolder.coupon.setText("包邮");
            }
        }
        // The icon is only set when icon_sign is non-empty. Otherwise it is cleared so a recycled
        // holder does not keep the icon from its earlier row.
        if (!TextUtils.isEmpty(list.get(position).getIcon_sign())) {
            viewHolder.tuijian.setImageURI(list.get(position).getIcon_sign());
        } else {
            viewHolder.tuijian.setImageURI((String) null);
        }
        // This runs after the coupon branches and only for rows with a coupon, so the takeStatus
        // visibility set by the no-coupon branches is kept.
        if (!TextUtils.isEmpty(list.get(position).getCoupon()) && !TextUtils.equals("0", list.get(position).getCoupon())) {
            if (list.get(position).getFree_post() == 0) {
                viewHolder.takeStatus.setVisibility(View.GONE);
            } else {
                viewHolder.takeStatus.setVisibility(View.VISIBLE);
            }
        }
        if (!TextUtils.isEmpty(list.get(position).getIcon_sign())) {
            viewHolder.tuijian.setImageURI(list.get(position).getIcon_sign());
        }
        // The listener uses the position captured at bind time and reads the item from the list
        // again on each click.
        viewHolder.wonderItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((list.get(position)).getType() == 0) {
                    //单品详情
                    Intent intent = new Intent(context, GoodsDetail2Activity.class);
                    intent.putExtra("did", list.get(position).getId()+"");
                    context.startActivity(intent);
                } else if ((list.get(position)).getType() == 1){
                    // Every query value is encoded with enc, so a title such as "a&b" is sent as
                    // "a%26b" and cannot split the query.
                    DeepLinkRouter.JumpByUrl(context, "tt://"+"xiaohongchun"+"/params?jumpType=articleDetail"+"&url_string="+enc(list.get(position).getUrl_string())
                            +"&title="+enc(list.get(position).getTitle())+"&v_detail="+enc(list.get(position).getV_detail())+"&image="+enc(list.get(position).getImage()));
                }else if ((list.get(position).getType() == 2)){
                    DeepLinkRouter.JumpByUrl(context, DeepLinkRouter.BaseJumpUrl+"discounts_detail&url_string="+enc(list.get(position).getUrl_string())
                            +"&title="+enc(list.get(position).getTitle())+"&v_detail="+enc(list.get(position).getV_detail())+"&image="+enc(list.get(position).getImage()));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The list must not be null; no null check is made here.
        return list.size();
    }

    /**
     * String.valueOf turns null into the text "null" before encoding. Uri.encode then
     * percent-escapes reserved characters such as '&' and '='.
     */
    private static String enc(Object value) {
        return Uri.encode(String.valueOf(value));
    }

    /**
     * Its fields are filled by ButterKnife.bind in the constructor, so each annotated id must
     * exist in the inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.wonder_item_layout)
        RelativeLayout wonderItemLayout;
        @BindView(R.id.goods_img)
        SimpleDraweeView goodsImg;
        @BindView(R.id.goods_title)
        TextView goodsTitle;
        @BindView(R.id.goods_desc)
        TextView goodsDesc;
        @BindView(R.id.coupon)
        TextView coupon;
        @BindView(R.id.take_status)
        TextView takeStatus;
        @BindView(R.id.goods_tag_layout)
        RelativeLayout goodsTagLayout;
        @BindView(R.id.goods_price)
        TextView goodsPrice;
        @BindView(R.id.goods_from)
        TextView goodsFrom;
        @BindView(R.id.tuijian)
        SimpleDraweeView tuijian;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
