/*
 * Renders coupons in a list, each row showing the coupon's info, title, description, end date and
 * amount. The amount uses a condensed font loaded from the app's assets. The type string fixed at
 * construction picks the styling. With "1", the layout's own colours are kept and no stamp
 * appears. Any other value paints every text in the redbag colour and shows a stamp: the used
 * stamp for "3" and the expired stamp otherwise.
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
import com.valrenia.www.model.coupon.CouponListResponse;
import com.valrenia.www.util.AppUtils;

import java.util.List;

public class RedBagAdapter extends BaseAdapter {
    private Context context;
    private List<CouponListResponse.Coupon> list;
    /**
     * This value is only compared as "1".equals(type) or "3".equals(type), so null is allowed and
     * treated like any value other than "1".
     */
    private String type;

    public RedBagAdapter(List<CouponListResponse.Coupon> list, Context context, String type) {
        this.list = list;
        this.context = context;
        this.type = type;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        RedBagViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.cell_redbag, parent,
                    false);
            viewHolder = new RedBagViewHolder();
            viewHolder.tv_desc = (TextView) convertView
                    .findViewById(R.id.couponDesc);
            viewHolder.tv_info = (TextView) convertView
                    .findViewById(R.id.couponInfo);
            viewHolder.tv_limit = (TextView) convertView.findViewById(R.id.couponLimit);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.couponMoney);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.couponTime);
            viewHolder.tv_money_flag = (TextView) convertView.findViewById(R.id.money);
            viewHolder.iv_outuse = (ImageView) convertView.findViewById(R.id.outuse);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RedBagViewHolder) convertView.getTag();
        }
        // Rows are bound with the view-holder pattern: a child view is looked up once per inflated
        // view and reused through the tag.
        CouponListResponse.Coupon item = list.get(position);
        viewHolder.tv_desc.setText(item.getInfo());
        viewHolder.tv_info.setText(item.getTitle());
        viewHolder.tv_limit.setText(item.getDes());
        viewHolder.tv_time.setText("有效期至: " + AppUtils.getStringDate(item.getEnd_time()));
        // The typeface is created from assets on every bind, not cached, so each row pays that
        // load.
        Typeface mTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/din_condensed.ttf");
        viewHolder.tv_money.setTypeface(mTypeFace);
        // The amount is turned into a string by appending an empty string, then formatted by
        // AppUtils.doubleTrans1.
        viewHolder.tv_money.setText(AppUtils.doubleTrans1(item.getAmount() + ""));
        // Nothing here resets the colours or the stamp for type "1". This holds because type is
        // fixed for the adapter's lifetime, so every recycled row always takes the same branch.
        if (!"1".equals(type)) {
            viewHolder.tv_desc.setTextColor(context.getResources().getColor(R.color.redbag));
            viewHolder.tv_info.setTextColor(context.getResources().getColor(R.color.redbag));
            viewHolder.tv_limit.setTextColor(context.getResources().getColor(R.color.redbag));
            viewHolder.tv_time.setTextColor(context.getResources().getColor(R.color.redbag));
            viewHolder.tv_money.setTextColor(context.getResources().getColor(R.color.redbag));
            viewHolder.tv_money_flag.setTextColor(context.getResources().getColor(R.color.redbag));
            viewHolder.iv_outuse.setVisibility(View.VISIBLE);
            if ("3".equals(type)) {
                viewHolder.iv_outuse.setImageResource(R.mipmap.coupons_used);
            } else {
                viewHolder.iv_outuse.setImageResource(R.mipmap.coupons_outtime);
            }
        }
        return convertView;
    }

    /**
     * 记录每项item所对应的控件
     */
    public static class RedBagViewHolder {
        public ImageView iv_redbag;
        public TextView tv_desc;
        public TextView tv_info;
        public TextView tv_limit;
        public TextView tv_time;
        public TextView tv_money;
        public TextView tv_money_flag;
        public ImageView iv_outuse;
    }
}
