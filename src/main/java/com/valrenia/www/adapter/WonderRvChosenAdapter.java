/*
 * Feeds a RecyclerView with CabbageResult.CabbageSelection.EffectiveCabbageItem entries, using the
 * today_wonder_chosen_item layout. onCreateViewHolder inflates a row and binds its views through
 * ButterKnife. onBindViewHolder writes the item's title, image, description, mall and v_detail
 * text, chooses which of the coupon and take_status views to show from the coupon string and the
 * free_post flag, and sets a badge image. A click on the row opens a screen chosen by the item's
 * type: either a goods detail activity or a deep link built from URL-encoded item fields.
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
import com.valrenia.www.activity.CheckLoginActivity;
import com.valrenia.www.activity.GoodsDetail2Activity;
import com.valrenia.www.model.CabbageResult;
import com.valrenia.www.util.DeepLinkRouter;

import java.util.List;

public class WonderRvChosenAdapter extends RecyclerView.Adapter<WonderRvChosenAdapter.ViewHolder> {
    private Context context;
    /**
     * Kept by reference, and both the item count and binding read it directly.
     */
    private List<CabbageResult.CabbageSelection.EffectiveCabbageItem> list;

    public WonderRvChosenAdapter(Context context, List<CabbageResult.CabbageSelection.EffectiveCabbageItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.today_wonder_chosen_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The goods_price view below gets the v_detail text, not a numeric price.
        holder.goodsTitle.setText(list.get(position).getTitle());
        holder.goodsImg.setImageURI(list.get(position).getImage());
        holder.goodsDesc.setText(list.get(position).getEditor_rec_desc());
        holder.goodsFrom.setText(list.get(position).getMall());
        holder.goodsPrice.setText(list.get(position).getV_detail());
        // The four branches depend on whether coupon is set (non-empty and not "0") and on whether
        // free_post is 0 or 1.
        if (!TextUtils.isEmpty(list.get(position).getCoupon())
                && !TextUtils.equals("0", list.get(position).getCoupon())
                && list.get(position).getFree_post() == 0) {
            holder.takeStatus.setVisibility(View.GONE);
            holder.coupon.setVisibility(View.VISIBLE);
            // Integer division turns the coupon value into whole units: "500" gives 5 and "250"
            // gives 2. A string that is not an integer makes parseInt throw NumberFormatException
            // during binding.
            int i = Integer.parseInt(list.get(position).getCoupon()) / 100;
            holder.coupon.setText(i + "元券");
        } else if (!TextUtils.isEmpty(list.get(position).getCoupon())
                && !TextUtils.equals("0", list.get(position).getCoupon())
                && list.get(position).getFree_post() == 1) {
            // With free_post 1, the take_status view is shown next to the coupon.
            holder.takeStatus.setVisibility(View.VISIBLE);
            holder.coupon.setVisibility(View.VISIBLE);
            int i = Integer.parseInt(list.get(position).getCoupon()) / 100;
            holder.coupon.setText(i + "元券");
        } else if ((TextUtils.isEmpty(list.get(position).getCoupon())
                || TextUtils.equals("0", list.get(position).getCoupon()))
                && list.get(position).getFree_post() == 0) {
            // INVISIBLE rather than GONE keeps the space of both views in the row.
            holder.takeStatus.setVisibility(View.INVISIBLE);
            holder.coupon.setVisibility(View.INVISIBLE);
        } else {
            // This is reached with an empty coupon and free_post not 0, or with a set coupon and
            // free_post other than 0 and 1. Only an empty coupon, or coupon "0" with free_post 1,
            // shows the fixed label in the coupon view. Any other case, such as coupon "0" with
            // free_post 2, leaves both views as the holder last had them.
            if (TextUtils.isEmpty(list.get(position).getCoupon())
                    || ((TextUtils.equals("0", list.get(position).getCoupon()) && list.get(position).getFree_post() == 1))) {
                holder.takeStatus.setVisibility(View.GONE);
                holder.coupon.setVisibility(View.VISIBLE);
                holder.coupon.setText("包邮");
            }
        }

        // With an empty icon_sign the image is cleared, so a recycled holder does not keep its
        // earlier image.
        if (!TextUtils.isEmpty(list.get(position).getIcon_sign())){
            holder.tuijian.setImageURI(list.get(position).getIcon_sign());
        } else {
            holder.tuijian.setImageURI((String) null);
        }

        // position is captured when the row is bound, and the item is read again at click time, so
        // the click acts on whatever the list holds at that index then.
        holder.wonderItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 puts the item's track_info into a static field of CheckLoginActivity and
                // then opens GoodsDetail2Activity, passing the id as a String extra named "did".
                if (list.get(position).getType() == 0){
                    //跳到商品详情页
                    CheckLoginActivity.track_info = list.get(position).getTrack_info();
                    Intent intent = new Intent(context, GoodsDetail2Activity.class);
                    intent.putExtra("did", "" + list.get(position).getId());
                    context.startActivity(intent);
                }else if (list.get(position).getType() == 1){
                    //跳到文章详情页
                    DeepLinkRouter.JumpByUrl(context, "tt://xiaohongchun/params?jumpType=articleDetail&url_string="
                        + enc(list.get(position).getUrl_string()) + "&title=" + enc(list.get(position).getTitle())
                            + "&v_detail=" + enc(list.get(position).getV_detail()) + "&image=" + enc(list.get(position).getImage())
                            + "&track_info=" + enc(list.get(position).getTrack_info()));
                }else if (list.get(position).getType() == 2) {
                    // Same query as type 1 but with jumpType discounts_detail; field values are
                    // URL-encoded. Any other type does nothing on click.
                    DeepLinkRouter.JumpByUrl(context, DeepLinkRouter.BaseJumpUrl + "discounts_detail&url_string="
                            + enc(list.get(position).getUrl_string()) + "&title=" + enc(list.get(position).getTitle())
                            + "&v_detail=" + enc(list.get(position).getV_detail()) + "&image=" + enc(list.get(position).getImage())
                            + "&track_info=" + enc(list.get(position).getTrack_info()));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * String.valueOf turns null into the text "null", and Uri.encode escapes reserved characters.
     * A title "a&b" therefore becomes "a%26b" and cannot split the query.
     */
    private static String enc(Object value) {
        return Uri.encode(String.valueOf(value));
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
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
        @BindView(R.id.wonder_item_layout)
        RelativeLayout wonderItemLayout;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
