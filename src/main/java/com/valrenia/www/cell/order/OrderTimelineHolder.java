/*
 * Binds one timeline entry of an order to a row: the entry is picked by index, the seller who
 * posted it is looked up, and that seller's icon, nickname, order count and the entry time are
 * shown. Each content item of the entry becomes a child view in the tips container, either an
 * instruction block or an ID-card alert whose button opens IDCardActivity with the order number.
 * The phone icon calls that same seller.
 */
package com.valrenia.www.cell.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.activity.IDCardActivity;
import com.valrenia.www.share.Disclosure;
import com.valrenia.www.share.Order;
import com.valrenia.www.util.AppUtils;

import java.util.List;

public class OrderTimelineHolder extends BaseCellHolder<Order>{

    private TextView date;
    private SimpleDraweeView iv_icon;
    private TextView tv_name;
    private TextView tv_desc;
    private ImageView iv_phone;
    private LinearLayout ll_instrucition;

    private Context mContext;
    private int position;

    public OrderTimelineHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {

        iv_icon = (SimpleDraweeView) itemView.findViewById(R.id.userIcon);
        tv_name = (TextView) itemView.findViewById(R.id.userName);
        tv_desc = (TextView) itemView.findViewById(R.id.userDesc);
        iv_phone = (ImageView) itemView.findViewById(R.id.phone);
        ll_instrucition = (LinearLayout) itemView.findViewById(R.id.container_tips);
        date = (TextView) itemView.findViewById(R.id.date);
    }

    @Override
    public void onBind(final int mode, Order order) {
        List<Order.Seller> sellerNative = order.getSellerNative();
        // The mode argument serves as the index into the order's timeline, so it must be below the
        // timeline's size.
        Order.TimelineItem timelineItem = (Order.TimelineItem) order.getTimeline().get(mode);
        String sn;
        Disclosure disclosure = order.getDisclosure();

        sn = order.getOrder().getSn();
        // 找到发出这条记录的卖家
        position = 0;
        // With no uid match, position stays 0 and the first seller is shown; with duplicate uids
        // the earliest match wins. The seller list must not be empty, since the lookup below reads
        // it at position.
        for(int i=0; i<sellerNative.size(); i++){
            if(timelineItem.getFrom_uid() == sellerNative.get(i).getUid()){
                position = i;
                break;
            }
        }
        final Order.Seller seller = sellerNative.get(position);
        Uri uri = Uri.parse(seller.getIcon());
        iv_icon.setImageURI(uri);

        tv_name.setText(seller.getNick());
        tv_desc.setText("代买"+seller.getBuy_count()+"单");
        date.setText(AppUtils.getDateComplete(timelineItem.getTimestamp()));

        List<Order.TimelineItem.ContentItem> contentNative = timelineItem.getContentNative();
        // Holders are rebound, so earlier content views are cleared first; otherwise each bind
        // would append to the previous entry's views.
        ll_instrucition.removeAllViews();
        for(int i=0; i<contentNative.size(); i++){
            // Only type "text" gives an instruction block; any other type, null included, gets the
            // ID-card alert layout.
            if("text".equals(contentNative.get(i).getType())){
                View view = View.inflate(mContext,R.layout.order_instruction,null);
                // A null or empty title hides the title view instead of showing it blank.
                if(TextUtils.isEmpty(contentNative.get(i).getTitle())){
                    view.findViewById(R.id.tips).setVisibility(View.GONE);
                }else {
                    ((TextView) view.findViewById(R.id.tips)).setText(contentNative.get(i).getTitle());
                }
                ((TextView)view.findViewById(R.id.instruciton)).setText(contentNative.get(i).getContent());
                ll_instrucition.addView(view);
            }else{
                View view = View.inflate(mContext,R.layout.order_upload_idcard_alert,null);
                TextView uploadView = (TextView) view.findViewById(R.id.uploadID);
                if(TextUtils.isEmpty(contentNative.get(i).getTitle())){
                    view.findViewById(R.id.alert_tips).setVisibility(View.GONE);
                }else {
                    ((TextView) view.findViewById(R.id.alert_tips)).setText(contentNative.get(i).getTitle());
                }
                ((TextView)view.findViewById(R.id.alert_instruciton)).setText(contentNative.get(i).getContent());
                // Only when the disclosure needs an ID card does the label get a click listener;
                // otherwise it just reads as already uploaded and does nothing on tap.
                if(disclosure.isNeedIdCard()){
                    final String finalSn = sn;
                    uploadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoIdCardList(finalSn);
                        }
                    });
                }else{
                    uploadView.setText("您已上传身份证信息");
                }

                ll_instrucition.addView(view);
            }
        }
        // The listener is reset on every bind, so it dials the seller of the current entry;
        // ACTION_CALL places the call directly instead of opening the dialer.
        iv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"+seller.getPhone()));
                mContext.startActivity(intent);
            }
        });

    }

    private void gotoIdCardList(String sn) {

        Intent intent = new Intent(mContext, IDCardActivity.class);
        intent.putExtra("sn",sn);
        mContext.startActivity(intent);
    }
}
