/*
 * Binds a product row for one order timeline entry: source mall, product image, title, price,
 * quantity and time, all read from the entry at pos.
 */
package com.valrenia.www.cell.order;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.share.Order;
import com.valrenia.www.util.AppUtils;

public class OrderItemHolder extends BaseCellHolder<Order> {
  private SimpleDraweeView iv_album;
  private TextView tv_channel;
  private TextView tv_title;
  private TextView tv_price;
  private TextView tv_num;
  private TextView tv_date;
  private Context mContext;

  public OrderItemHolder(View itemView, Context context) {
    super(itemView);
    this.mContext = context;
    bindViews(itemView);
  }

  private void bindViews(View itemView) {
    iv_album = (SimpleDraweeView) itemView.findViewById(R.id.album);
    tv_channel = (TextView) itemView.findViewById(R.id.channel);
    tv_title = (TextView) itemView.findViewById(R.id.title);
    tv_price = (TextView) itemView.findViewById(R.id.price);
    tv_num = (TextView) itemView.findViewById(R.id.num);
    tv_date = (TextView) itemView.findViewById(R.id.date);
  }

  @Override public void onBind(int pos, Order Order) {

    // Order here is the parameter, so getTimeline is an instance call; Order.TimelineItem still
    // names the nested type because it sits in a type position.
    Order.TimelineItem timelineItem = Order.getTimeline().get(pos);
    tv_channel.setText(timelineItem.getMall() + "发货");
    Uri uri = Uri.parse(timelineItem.getImg_url());
    iv_album.setImageURI(uri);
    tv_title.setText(timelineItem.getTitle());
    // Concatenating an empty string yields a String, so the CharSequence overload of setText is
    // chosen rather than the resource-id one.
    tv_price.setText(timelineItem.getPrice() + "");
    // e.g. quantity 2 shows as x2.
    tv_num.setText("x" + timelineItem.getNumber());
    tv_date.setText(AppUtils.getDateComplete(timelineItem.getTimestamp()));
  }
}
