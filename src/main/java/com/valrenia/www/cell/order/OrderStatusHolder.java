/*
 * Binds a status cell for one order timeline entry and shows either a seller view or a buyer view,
 * chosen by whether the entry's source is "seller". The seller view shows the matching seller
 * (looked up by sender uid), the time and one instruction block per content item. Its phone icon
 * asks for confirmation in a dialog before calling. The buyer view shows the order's purchaser,
 * the time and one cancel-style block per content item. Each branch sets both containers'
 * visibility, so a recycled holder shows just the side chosen by its latest bind.
 */
package com.valrenia.www.cell.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.customerview.ConfirmDialog2;
import com.valrenia.www.share.Order;
import com.valrenia.www.util.AppUtils;

import java.util.List;

public class OrderStatusHolder extends BaseCellHolder<Order> {
    private TextView tv_name;
    private TextView tv_desc;
    private ImageView iv_phone;
    private LinearLayout ll_instrucition;
    private SimpleDraweeView iv_icon;
    private Context mContext;
    private int position;
    private TextView date;
    private SimpleDraweeView userIcon;
    private TextView userName;
    private LinearLayout ll_instruction_purchaser;
    private TextView dates;
    private RelativeLayout container_seller;
    private LinearLayout container_purchaser;
    /**
     * One dialog per holder, built in the constructor with a fixed notice about the seller's phone
     * number, and reused across binds and clicks.
     */
    private ConfirmDialog2 tipDialog;

    public OrderStatusHolder(View itemView, Context context) {
        super(itemView);
        this.mContext = context;
        tipDialog = new ConfirmDialog2(context);
        tipDialog.setMessage("电话由买手提供，仅供交易过程中，方便买家及时联系买手咨询各种问题");
        bindViews(itemView);

    }

    private void bindViews(View itemView) {
        iv_icon = (SimpleDraweeView) itemView.findViewById(R.id.userIcon);
        tv_name = (TextView) itemView.findViewById(R.id.userName);
        tv_desc = (TextView) itemView.findViewById(R.id.userDesc);
        iv_phone = (ImageView) itemView.findViewById(R.id.phone);
        ll_instrucition = (LinearLayout) itemView.findViewById(R.id.container_tips);
        date = (TextView) itemView.findViewById(R.id.date);
        userIcon = (SimpleDraweeView) itemView.findViewById(R.id.userIcons);
        userName = (TextView) itemView.findViewById(R.id.userNames);
        ll_instruction_purchaser = (LinearLayout) itemView.findViewById(R.id.instrucition_purchaser);
        dates = (TextView) itemView.findViewById(R.id.dates);
        container_seller = (RelativeLayout) itemView.findViewById(R.id.container_seller);
        container_purchaser = (LinearLayout) itemView.findViewById(R.id.container_purchaser);
    }

    @Override
    public void onBind(int pos, Order order) {
        //     获取卖家信息
        final List<Order.Seller> seller = order.getSellerNative();
        Order.TimelineItem item = order.getTimeline().get(pos);
        List<Order.TimelineItem.ContentItem> content = item.getContentNative();
        final Order.Buyer buyer = order.getPurchaser();
        // Any other source, including null, takes the buyer branch; calling equals on the literal
        // means a null source needs no separate check.
        if ("seller".equals(order.getTimeline().get(pos).getSource())) {
            container_purchaser.setVisibility(View.GONE);
            container_seller.setVisibility(View.VISIBLE);
            date.setText(AppUtils.getDateComplete(item.getTimestamp()));
            // This is the same uid lookup as in the other seller cells. position is reset before
            // the search.
            position = 0;
            for (int i = 0; i < seller.size(); i++) {
                if (item.getFrom_uid() == seller.get(i).getUid()) {
                    position = i;
                    break;
                }
            }
            // Throws on an empty seller list; without a uid match, the first seller is used.
            final Order.Seller nativeItem = seller.get(position);
            Uri uri = Uri.parse(nativeItem.getIcon());
            iv_icon.setImageURI(uri);
            tv_name.setText(nativeItem.getNick());
            tv_desc.setText("代买" + nativeItem.getBuy_count() + "单");
            // Cleared before rebuilding, so blocks from earlier binds do not accumulate.
            ll_instrucition.removeAllViews();
            for (int i = 0; i < content.size(); i++) {
                View contianer = LinearLayout.inflate(mContext, R.layout.order_instruction, null);
                // TextUtils.isEmpty is true for both null and an empty title, and either case
                // hides the title view.
                if (TextUtils.isEmpty(content.get(i).getTitle())) {
                    contianer.findViewById(R.id.tips).setVisibility(View.GONE);
                } else {
                    TextView tips = (TextView) contianer.findViewById(R.id.tips);
                    tips.setText(content.get(i).getTitle());
                }

                TextView instruciton = (TextView) contianer.findViewById(R.id.instruciton);
                // Unlike the seller cell, the body text here is the item's content field, not its
                // remark.
                instruciton.setText(content.get(i).getContent());

                ll_instrucition.addView(contianer);

            }
            iv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The confirm listener is set on every tap, so the dialog calls the seller of
                    // the row that was tapped. The call happens only after the user confirms.
                    tipDialog.setOnConfirmListener(new ConfirmDialog2.TipConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + nativeItem.getPhone()));
                            mContext.startActivity(intent);
                        }
                    });
                    tipDialog.show();
                }
            });
        } else {
            // Shows the buyer container and hides the seller one, the reverse of the branch above.
            container_purchaser.setVisibility(View.VISIBLE);
            container_seller.setVisibility(View.GONE);
            ll_instruction_purchaser.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(buyer.getIcon());
            userIcon.setImageURI(uri);
            userName.setText(buyer.getNick());
            // Cleared before rebuilding, so blocks from earlier binds do not accumulate.
            ll_instruction_purchaser.removeAllViews();
            dates.setText(AppUtils.getDateComplete(item.getTimestamp()));
            for (int i = 0; i < content.size(); i++) {
                // Blocks here use the order_cancel_cell layout instead of order_instruction, with
                // the same title-hiding rule.
                View contianer = LinearLayout.inflate(mContext, R.layout.order_cancel_cell, null);
                if (TextUtils.isEmpty(content.get(i).getTitle())) {
                    contianer.findViewById(R.id.tips).setVisibility(View.GONE);
                } else {
                    TextView tips = (TextView) contianer.findViewById(R.id.tips);
                    tips.setText(content.get(i).getTitle());
                }

                TextView instruciton = (TextView) contianer.findViewById(R.id.instruciton);
                instruciton.setText(content.get(i).getContent());

                ll_instruction_purchaser.addView(contianer);
            }
        }
    }
}
