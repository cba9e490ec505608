/*
 * Fills coupon search result rows for a CommonAdapter, whose convert hook receives one row's
 * holder and one TitleSearchItem. The row shows the final price, the monthly sales volume, the
 * shop title, the title and a picture. It shows the coupon amount only when the item has one.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.model.CouponResponse;

import java.util.List;

public class CouponAdapter extends CommonAdapter<CouponResponse.TitleSearchItem> {

    /**
     * These are public copies of the same list and context that are also handed to the superclass
     * constructor.
     */
    public List<CouponResponse.TitleSearchItem> mList;
    public Context context;


    public CouponAdapter(Context context, List<CouponResponse.TitleSearchItem> mList, int layoutId) {
        super(context, mList, layoutId);
        this.mList = mList;
        this.context = context;
    }

    @Override
    public void convert(CommonAdapter.CommonViewHolder mholder, CouponResponse.TitleSearchItem objectItem) {
        SimpleDraweeView mIvIcon = (SimpleDraweeView) mholder.findViewById(R.id.album);
        TextView mTvTitleOne = (TextView) mholder.findViewById(R.id.desc);
        TextView tvTime = (TextView) mholder.findViewById(R.id.tvTime);
        TextView tvPric = (TextView) mholder.findViewById(R.id.price);
        // The price is joined to a fixed prefix by string concatenation, so a null price shows up
        // as the text "null".
        tvPric.setText("到手价 ¥" + objectItem.getZk_final_price());
        TextView tvUserName = (TextView) mholder.findViewById(R.id.user_name);
        tvUserName.setText("月销" + objectItem.getVolume());
        tvTime.setText(objectItem.getShop_title());
        TextView title = (TextView) mholder.findViewById(R.id.title);
        title.setText(objectItem.getTitle());
        mIvIcon.setImageURI(objectItem.getPict_url());

        TextView couponText = (TextView) mholder.findViewById(R.id.coupon);
        // TextUtils.isEmpty counts null as empty, so a missing coupon hides the label with GONE.
        // The VISIBLE call in the other branch is needed because recycled rows may arrive with the
        // label still hidden.
        if (!TextUtils.isEmpty(objectItem.getYouhuiquan())) {
            couponText.setVisibility(View.VISIBLE);
            couponText.setText(objectItem.getYouhuiquan() + "元券");
        } else {
            couponText.setVisibility(View.GONE);
        }

    }
}
