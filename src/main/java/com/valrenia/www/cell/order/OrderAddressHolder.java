/*
 * Binds the buyer's delivery cell for one order timeline entry: avatar, nick, status text, remark,
 * amount, shipping address, recipient and time. Buyer, address and points used come from the order
 * itself. Status text, remark, price and timestamp come from the timeline entry at pos.
 */
package com.valrenia.www.cell.order;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.model.coupon.Address;
import com.valrenia.www.share.Order;
import com.valrenia.www.util.AppUtils;

public class OrderAddressHolder extends BaseCellHolder<Order> {
    private SimpleDraweeView iv_icon;
    private TextView tv_userName;
    private TextView tv_date;
    private TextView tv_success;
    private TextView tv_remark;
    private TextView tv_price;
    private TextView tv_address;
    private Context mContext;
    private TextView tv_user;

    public OrderAddressHolder(View itemView, Context context) {
        super(itemView);
        this.mContext = context;
        bindViews(itemView);
    }
    private void bindViews(View itemView) {
        iv_icon = (SimpleDraweeView) itemView.findViewById(R.id.userIcons);
        tv_userName = (TextView) itemView.findViewById(R.id.userNames);
        tv_success = (TextView) itemView.findViewById(R.id.success);
        tv_remark = (TextView) itemView.findViewById(R.id.remark);
        tv_price = (TextView) itemView.findViewById(R.id.price);
        tv_address = (TextView) itemView.findViewById(R.id.address);
        tv_user = (TextView) itemView.findViewById(R.id.user);
        tv_date = (TextView) itemView.findViewById(R.id.dates);
    }

    @Override
        public void onBind(int pos, Order order) {

            final Address address = order.getAddress();
            final Order.Buyer buyer = order.getPurchaser();
            Order.TimelineItem item = order.getTimeline().get(pos);
            Uri uri = Uri.parse(buyer.getIcon());
            iv_icon.setImageURI(uri);
            tv_userName.setText(buyer.getNick());
            // Each pass overwrites tv_success, so the last content item's text is the one that
            // stays. With no items, it is left empty.
            tv_success.setText("");
            for(int i = 0;i<item.getContentNative().size();i++){
                Order.TimelineItem.ContentItem contentItem = item.getContentNative().get(i);
                tv_success.setText(contentItem.getText());
            }
            // Trimming the literal has no effect, so only a remark that is exactly empty shows 无;
            // any other value, including spaces, is printed after the label.
            if("".trim().equals(item.getRemark())){
                tv_remark.setText("备注："+"无");
            }else {
                tv_remark.setText("备注："+item.getRemark());
            }
            // With no points used, only the cash amount is shown. Otherwise the points are
            // appended; e.g. price 99 and 200 points read "金额: ¥ 99元 + 200积分", with tabs around
            // the plus.
            if(order.getOrder().getScore_used()==0){
                tv_price.setText("金额: ¥ "+item.getPrice());
            }else{
                tv_price.setText("金额: ¥ "+item.getPrice()+"元"+"\t + \t"+order.getOrder().getScore_used()+"积分");
            }
            // Province, city, country name and detail are joined in that order with no separators.
            tv_address.setText("收货地址："+address.getProvinceName()+address.getCityName()+address.getCountryName()+address.getDetailInfo());
            // Recipient name and phone are separated by a tab.
            tv_user.setText("收货人:"+address.getUserName()+"\t"+address.getTelNumber());
            tv_date.setText(AppUtils.getDateComplete(item.getTimestamp()));
        }
    }
