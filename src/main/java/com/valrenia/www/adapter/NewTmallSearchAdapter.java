/*
 * Adapts a list of CouponResponse.TitleSearchItem to the rows of an Android AdapterView, one row
 * per item. getView reuses a recycled row when one is passed in and otherwise inflates
 * title_search_goods_item, keeping a ButterKnife-bound ViewHolder in the row's tag. It then finds
 * the row's views by id and writes the item's picture URL, price, sales volume, shop title, title
 * and coupon text into them. The context is used only for inflating. The list is read on every
 * call.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.customerview.AnimationImageView;
import com.valrenia.www.customerview.CircleImageView;
import com.valrenia.www.model.CouponResponse;

import java.util.List;

public class NewTmallSearchAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and public, so the count, the items and the rows all follow whatever this
     * list holds at the moment they are asked for.
     */
    public List<CouponResponse.TitleSearchItem> list;

    public NewTmallSearchAdapter(List<CouponResponse.TitleSearchItem> list, Context context) {
        this.list = list;
        this.context = context;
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
        // The id is just the position, so an id names a slot and not a particular item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false lets the row take its layout params from the
            // parent, while the AdapterView itself adds the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.title_search_goods_item, parent, false);
            holder = new ViewHolder(convertView);
            // Stored in the tag so that a later call with this row as convertView can get the same
            // holder back.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SimpleDraweeView product_icon = (SimpleDraweeView) convertView.findViewById(R.id.album);
        product_icon.setImageURI(list.get(position).getPict_url());

        TextView desc = (TextView) convertView.findViewById(R.id.desc);
        TextView time = (TextView) convertView.findViewById(R.id.tvTime);
        TextView price = (TextView) convertView.findViewById(R.id.price);
        // The price is prefixed with a fixed text label and a yuan sign.
        price.setText("到手价 ¥" + list.get(position).getZk_final_price());

        TextView user_name = (TextView) convertView.findViewById(R.id.user_name);
        user_name.setText("月销" + list.get(position).getVolume());

        // The view with id tvTime shows the shop title, and user_name above shows the sales
        // volume.
        time.setText(list.get(position).getShop_title());

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(list.get(position).getTitle());
        final TextView coupon = (TextView) convertView.findViewById(R.id.coupon);

        // TextUtils.isEmpty is true for null and for an empty string. A value such as "5" makes
        // the coupon view read 5 followed by a fixed suffix. Otherwise the view is set to GONE, so
        // a recycled row does not keep an earlier coupon.
        if (!TextUtils.isEmpty(list.get(position).getYouhuiquan())) {
            coupon.setVisibility(View.VISIBLE);
            coupon.setText(list.get(position).getYouhuiquan() + "元券");
        } else {
            coupon.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.album)
        SimpleDraweeView album;
        @BindView(R.id.mask)
        ImageView mask;
        @BindView(R.id.ivTopping)
        ImageView ivTopping;
        @BindView(R.id.member_gif)
        ImageView memberGif;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.price)
        TextView price;
        @BindView(R.id.coupon)
        TextView coupon;
        @BindView(R.id.desc)
        TextView desc;
        @BindView(R.id.collect_count)
        TextView collectCount;
        @BindView(R.id.collect_icon)
        AnimationImageView collectIcon;
        @BindView(R.id.collect_user)
        RelativeLayout collectUser;
        @BindView(R.id.user_icon)
        CircleImageView userIcon;
        @BindView(R.id.tvTime)
        TextView tvTime;
        @BindView(R.id.user_name)
        TextView userName;
        @BindView(R.id.user_rl)
        RelativeLayout userRl;
        @BindView(R.id.linearRightContent)
        LinearLayout linearRightContent;
        @BindView(R.id.relContentContainer)
        RelativeLayout relContentContainer;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
