/*
 * Lists coupons in a ListView in three visual forms chosen by each coupon's getType. A usable
 * coupon shows a selectable check icon and reports its coupon code on tap. An unusable coupon is
 * drawn in the redbag colour with no click handler. Any other type becomes a one-line separator
 * row. The two coupon forms share the cell_redbag layout and RedBagAdapter's holder class, while
 * the separator uses its own layout and HintViewHolder.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.activity.CanuseRedbagActivity;
import com.valrenia.www.model.coupon.CouponListResponse;
import com.valrenia.www.util.AppUtils;

import java.util.List;

public class RedBagAdapter2 extends BaseAdapter {

    private List<CouponListResponse.Coupon> list;
    private Context context;
    ImageView temp;
    RedBagClickListener listener;

    public void setOnRedBagClickListener(RedBagClickListener listener) {
        this.listener = listener;
    }

    /**
     * Type 1 maps to COUPON, type 2 to UN_COUPON and any other value to OTHER. ListView recycles
     * views only between rows of the same type, so the tag casts in getView hold.
     */
    public int getItemViewType(int position) {
        if (list.get(position).getType() == 1) {
            return CanuseRedbagActivity.COUPON;
        } else {
            if (list.get(position).getType() == 2) {
                return CanuseRedbagActivity.UN_COUPON;
            } else {
                return CanuseRedbagActivity.OTHER;
            }

        }
    }

    /**
     * Must match the three constants returned above. ListView requires them to be distinct values
     * below this count.
     */
    public int getViewTypeCount() {
        return 3;
    }

    public RedBagAdapter2(List<CouponListResponse.Coupon> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list passed in must not be null.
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

    public interface RedBagClickListener {
        /**
         * Receives the coupon_code of a tapped usable coupon.
         */
        void onRedbagClick(String code);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        // A recycled convertView here was created by this same branch, since its view type
        // matched, so its tag is a RedBagViewHolder with iv_redbag set.
        if (type == CanuseRedbagActivity.COUPON) {
            RedBagAdapter.RedBagViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.cell_redbag, parent, false);
                holder = new RedBagAdapter.RedBagViewHolder();
                holder.tv_desc = (TextView) convertView.findViewById(R.id.couponDesc);
                holder.tv_info = (TextView) convertView.findViewById(R.id.couponInfo);
                holder.tv_limit = (TextView) convertView.findViewById(R.id.couponLimit);
                holder.tv_money = (TextView) convertView.findViewById(R.id.couponMoney);
                holder.tv_time = (TextView) convertView.findViewById(R.id.couponTime);
                holder.iv_redbag = (ImageView) convertView.findViewById(R.id.iv_redbag);

                convertView.setTag(holder);
            } else {
                holder = (RedBagAdapter.RedBagViewHolder) convertView.getTag();
            }
            CouponListResponse.Coupon coupon = list.get(position);
            holder.tv_desc.setText(coupon.getInfo());
            holder.tv_info.setText(coupon.getTitle());
            holder.tv_limit.setText(coupon.getDes());
            // End times are formatted by AppUtils.getStringDate after a fixed "valid until"
            // prefix.
            holder.tv_time.setText("有效期至: " + AppUtils.getStringDate(coupon.getEnd_time()));

            Typeface faceBlack = Typeface.createFromAsset(context.getAssets(), "fonts/din_condensed.ttf");

            holder.tv_money.setTypeface(faceBlack);

            // The amount is turned into a string before doubleTrans1 formats it for display.
            holder.tv_money.setText(AppUtils.doubleTrans1(coupon.getAmount() + ""));
            holder.iv_redbag.setVisibility(View.VISIBLE);
            // The check icon follows the coupon's checked flag. It is set on every bind, so a
            // recycled row never keeps another coupon's state.
            if (!coupon.isChecked()) {
                holder.iv_redbag.setImageDrawable(context.getResources().getDrawable(R.mipmap.order_haitao));
            } else {
                holder.iv_redbag.setImageDrawable(context.getResources().getDrawable(R.mipmap.order_haidao_selected));
            }


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setOnRedBagClickListener must be called before a usable coupon is tapped.
                    // The code is read from the list at tap time using the captured position.
                    listener.onRedbagClick(list.get(position).getCoupon_code());
                }
            });
        } else {
            // Unusable coupons look up tv_money_flag instead of iv_redbag and get no click
            // handler, so tapping them reports nothing.
            if (type == CanuseRedbagActivity.UN_COUPON) {
                RedBagAdapter.RedBagViewHolder holder;

                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.cell_redbag, parent, false);
                    holder = new RedBagAdapter.RedBagViewHolder();
                    holder.tv_desc = (TextView) convertView.findViewById(R.id.couponDesc);
                    holder.tv_info = (TextView) convertView.findViewById(R.id.couponInfo);
                    holder.tv_limit = (TextView) convertView.findViewById(R.id.couponLimit);
                    holder.tv_money = (TextView) convertView.findViewById(R.id.couponMoney);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.couponTime);
                    holder.tv_money_flag = (TextView) convertView.findViewById(R.id.money);

                    convertView.setTag(holder);
                } else {
                    holder = (RedBagAdapter.RedBagViewHolder) convertView.getTag();
                }
                CouponListResponse.Coupon coupon = list.get(position);
                // Every text, including the currency mark, is recoloured on each bind with the
                // redbag colour.
                holder.tv_desc.setTextColor(context.getResources().getColor(R.color.redbag));
                holder.tv_info.setTextColor(context.getResources().getColor(R.color.redbag));
                holder.tv_limit.setTextColor(context.getResources().getColor(R.color.redbag));
                holder.tv_time.setTextColor(context.getResources().getColor(R.color.redbag));
                holder.tv_money_flag.setTextColor(context.getResources().getColor(R.color.redbag));
                holder.tv_money.setTextColor(context.getResources().getColor(R.color.redbag));

                holder.tv_desc.setText(coupon.getInfo());
                holder.tv_info.setText(coupon.getTitle());
                holder.tv_limit.setText(coupon.getDes());
                holder.tv_time.setText("有效期至: " + AppUtils.getStringDate(coupon.getEnd_time()));

                Typeface faceBlack = Typeface.createFromAsset(context.getAssets(), "fonts/din_condensed.ttf");

                holder.tv_money.setTypeface(faceBlack);

                holder.tv_money.setText(AppUtils.doubleTrans1(coupon.getAmount() + ""));
            } else {
                // OTHER rows are separators with their own layout and a fixed label that heads the
                // unusable coupons.
                HintViewHolder hintHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.cell_redbag_canuse, parent, false);
                    hintHolder = new HintViewHolder();
                    hintHolder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                    convertView.setTag(hintHolder);
                } else {
                    hintHolder = (HintViewHolder) convertView.getTag();
                }
                hintHolder.textView.setText("一     以下红包不可使用    一");
            }
        }

        return convertView;
    }

    /**
     * Holds the single text view of a separator row.
     */
    public static class HintViewHolder {
        public TextView textView;
    }


}
