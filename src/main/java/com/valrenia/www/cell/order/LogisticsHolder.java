/*
 * Fills a logistics cell for one order timeline entry: the seller who posted it, the entry's time,
 * the carrier name, the tracking number and a vertical list of tracking steps. onBind picks the
 * seller by matching the entry's sender uid, reads only the first content item, and rebuilds the
 * step list on each bind. The phone icon calls that seller, and the clip label copies the tracking
 * number. Both listeners are replaced on every bind, so they refer to the current row.
 */
package com.valrenia.www.cell.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.share.Order;
import com.valrenia.www.util.AppUtils;

import java.util.List;

public class LogisticsHolder extends BaseCellHolder<Order> {
    private SimpleDraweeView iv_icon;
    private TextView tv_name;
    private TextView tv_desc;
    private ImageView iv_phone;
    private Context mContext;
    private TextView tv_date;
    private TextView tv_company;
    private TextView tv_number;
    private LinearLayout ll_logistics;
    private int position;
    private TextView tv_clip;
    private View logisticsCell;

    public LogisticsHolder(View itemView, Context context) {
        super(itemView);
        this.mContext = context;
        bindViews(itemView);

    }

    private void bindViews(View itemView) {
        iv_icon = (SimpleDraweeView) itemView.findViewById(R.id.userIcon);
        tv_name = (TextView) itemView.findViewById(R.id.userName);
        tv_desc = (TextView) itemView.findViewById(R.id.userDesc);
        iv_phone = (ImageView) itemView.findViewById(R.id.phone);
        tv_date = (TextView) itemView.findViewById(R.id.date);
        tv_company = (TextView) itemView.findViewById(R.id.logisticsCompany);
        tv_number = (TextView) itemView.findViewById(R.id.logisticsNumber);
        tv_clip = (TextView) itemView.findViewById(R.id.clip);
        ll_logistics = (LinearLayout) itemView.findViewById(R.id.container_info);
    }

    @Override
    public void onBind(int pos, Order order) {
        //     获取卖家信息
        final List<Order.Seller> seller = order.getSellerNative();
        Order.TimelineItem item = order.getTimeline().get(pos);
        // This is the same uid lookup as in the other seller cells. position is reset on each
        // bind so a recycled holder starts from the first seller.
        position = 0;
        for (int i = 0; i < seller.size(); i++) {
            if (item.getFrom_uid() == seller.get(i).getUid()) {
                position = i;
                break;
            }
        }
        // Throws if the order has no sellers; with sellers but no uid match, index 0 gives the
        // first seller.
        final Order.Seller nativeItem = seller.get(position);
        Uri uri = Uri.parse(nativeItem.getIcon());
        iv_icon.setImageURI(uri);
        tv_name.setText(nativeItem.getNick());
        tv_desc.setText("代买" + nativeItem.getBuy_count() + "单");
        tv_date.setText(AppUtils.getDateComplete(item.getTimestamp()));
        List<Order.TimelineItem.ContentItem> content = item.getContentNative();
        // Carrier and tracking number come from the first content item only, so the entry needs at
        // least one content item.
        tv_company.setText(content.get(0).getCom());
        tv_number.setText(content.get(0).getNu());
        // Clears step views left from an earlier bind of this recycled holder; without it, steps
        // from several orders would pile up in the container.
        ll_logistics.removeAllViews();
        final List<Order.TimelineItem.LogisticsStep> data = content.get(0).getData();
        for (int i = 0; i < data.size(); i++) {
            // The first step uses its own layout and later steps use the regular one; e.g. three
            // steps give one first-style row followed by two regular rows, in list order.
            if (i == 0) {
                logisticsCell = LinearLayout.inflate(mContext, R.layout.order_logistics_first, null);
            } else {
                logisticsCell = LinearLayout.inflate(mContext, R.layout.order_logistics, null);

            }
            TextView logisics = (TextView) logisticsCell.findViewById(R.id.logisics);
            logisics.setText(data.get(i).getContext());
            TextView dates = (TextView) logisticsCell.findViewById(R.id.dates);
            dates.setText(data.get(i).getTime());
            ll_logistics.addView(logisticsCell);
        }
        // ACTION_CALL places the call straight away, instead of opening the dialer with the number
        // filled in.
        iv_phone.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + nativeItem.getPhone()));
                mContext.startActivity(intent);
            }
        });
        tv_clip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the number view itself, so the text it shows at click time is what gets
                // copied.
                AppUtils.onClickCopy(tv_number, mContext);
            }
        });
    }
}
