/*
 * Binds a list of order items to recycled list rows, filling each row's text and image and
 * choosing which bottom action buttons are visible from the item's numeric status. getView
 * inflates a row only when no recycled view is given, caches its children in a ViewHolder tag,
 * then fills every field, calls showBottomStatusNew for button visibility and btnClickOpt to
 * attach listeners bound to the current item. Button handlers either start another activity with
 * the order number as an extra, hand an order-detail link to JumpRouter, or show a confirmation
 * dialog before a receipt or delete request. A successful request posts an OrderRefreshEvent on
 * the default EventBus, and a delete also removes the item from the list the adapter holds.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.activity.IDCardActivity;
import com.valrenia.www.activity.LogisticsActivity;
import com.valrenia.www.activity.OrderCancelActivity;
import com.valrenia.www.activity.OrderDetailActivity;
import com.valrenia.www.activity.OrderRemarkActivity;
import com.valrenia.www.activity.SeeMarkActivity;
import com.valrenia.www.customerview.ConfirmCancelDialog;
import com.valrenia.www.model.coupon.OrderDetailBean;
import com.valrenia.www.model.coupon.OrderDetailBean.Order;
import com.valrenia.www.model.coupon.OrderPage;
import com.valrenia.www.model.share.OrderRefreshEvent;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest.RequestBuilder;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import okhttp3.Call;

/**
 * The adapter keeps no copy of its data: every count, item and row is read from the stored list at
 * call time, so outside changes to that list appear only after notifyDataSetChanged is called.
 */
public class OrderListAdapter extends BaseAdapter {
    private int rightBtnFlag = -1;
    private int leftBtnFlag = -1;
    /**
     * The same list object the caller passed in, so a removal done by delete also shrinks the
     * caller's list.
     */
    private List<OrderPage.OrderItem> list;
    /**
     * Used to inflate rows, start every target activity, show toasts and build confirmation
     * dialogs.
     */
    private Context context;
    /**
     * Holds only the most recently built dialog: each confirmReceive or dealOrder call replaces it
     * with a new instance.
     */
    private ConfirmCancelDialog confirmDialog;

    public static final int PAY = 1;//支付
    public static final int UPLOADCARD = 2;//上传身份证
    public static final int CONFIRM = 3;//确认收货
    public static final int CANCEL = 4;//取消订单
    public static final int LOGISTICS = 5;//查看物流
    public static final int REMARK = 6;//评论
    public static final int DELETE = 7;//删除订单

    public OrderListAdapter(List<OrderPage.OrderItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The constructor does not check the list, so a null list makes this throw a
        // NullPointerException on the first layout pass.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the ID, so IDs shift after a removal: deleting the item at
        // position 2 gives the following item ID 2.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A recycled view already carries its holder in its tag, so inflation and the child
        // lookups run only for new rows; attachToRoot is false because the list view adds the row
        // itself.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.cell_order, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_status = (TextView) view.findViewById(R.id.status);
            holder.tv_orderNum = (TextView) view.findViewById(R.id.orderNum);
            holder.iv_album = (SimpleDraweeView) view.findViewById(R.id.album);
            holder.tv_title = (TextView) view.findViewById(R.id.title);
            holder.tv_desc = (TextView) view.findViewById(R.id.desc);
            holder.tv_price = (TextView) view.findViewById(R.id.price);
            holder.tv_num = (TextView) view.findViewById(R.id.num);
            holder.tv_date = (TextView) view.findViewById(R.id.date);
            holder.tv_size = (TextView) view.findViewById(R.id.size);
            holder.tv_channel = (TextView) view.findViewById(R.id.tv_channel);
            holder.rl_main = (RelativeLayout) view.findViewById(R.id.main);
            holder.rl_bottom = (LinearLayout) view.findViewById(R.id.rl_bottom);
            holder.uploadID = (TextView) view.findViewById(R.id.uploadID);
            holder.traceorder = (TextView) view.findViewById(R.id.traceorder);
            holder.surereceive = (TextView) view.findViewById(R.id.surereceive);
            holder.paycancel = (TextView) view.findViewById(R.id.paycancel);
            holder.paydelete = (TextView) view.findViewById(R.id.paydelete);
            holder.payfast = (TextView) view.findViewById(R.id.payfast);
            holder.payremark = (TextView) view.findViewById(R.id.payremark);
            holder.seeremark = (TextView) view.findViewById(R.id.seeremark);
            holder.tv_tb_price = (TextView) view.findViewById(R.id.TBPrice);
            // Storing the holder as the tag lets later binds of this view skip every findViewById
            // call.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Every field below is set on every bind, including both branches of the remark check,
        // because a recycled row still shows the previous item's text, image, buttons and
        // listeners.
        final OrderPage.OrderItem dataBean = list.get(i);
        holder.tv_status.setText(dataBean.getText());
        holder.tv_orderNum.setText("订单号 " + dataBean.getSn());
        Uri uri = Uri.parse(dataBean.getImage_url());
        holder.iv_album.setImageURI(uri);
        holder.tv_title.setText(dataBean.getTitle());
        // A null remark and an empty remark both show the "none" placeholder.
        if (TextUtils.isEmpty(dataBean.getRemark())) {
            holder.tv_desc.setText("备注：无");
        } else {
            holder.tv_desc.setText("备注：" + dataBean.getRemark());
        }

        // The unit price is printed as returned, while the total and difference prices below are
        // divided by 100.0.
        holder.tv_price.setText("¥" + dataBean.getUnit_price());
        holder.tv_num.setText(" x " + dataBean.getNum());
        // The points check comes first, so a zero score_used always shows cash only, even when
        // diff_status is 3. Example: total 2000, score 300, diff_status 3, diff 150 gives "支付合计: ¥
        // 20.0 + 300 积分+1.5差价"; the double concatenation prints 2000/100.0 as 20.0, not 20.00.
        if (dataBean.getScore_used() == 0) {
            holder.tv_date.setText("支付合计: ¥ " + dataBean.getTotal_price() / 100.0);
        } else if (dataBean.getDiff_status() == 3) {
            holder.tv_date.setText("支付合计: ¥ " + dataBean.getTotal_price() / 100.0 + " + "
                    + dataBean.getScore_used() + " 积分+" + dataBean.getDiff_price() / 100.0 + "差价");
        } else {
            holder.tv_date.setText("支付合计: ¥ " + dataBean.getTotal_price() / 100.0 + " + "
                    + dataBean.getScore_used() + " 积分");
        }
        holder.tv_size.setText(dataBean.getSkuDesc());
        holder.tv_channel.setText(dataBean.getMall());
        // Visibility and listeners are set on every bind; without this a recycled row would keep
        // the previous item's buttons and would act on that item's order number.
        showBottomStatusNew(dataBean, holder);
        btnClickOpt(dataBean, holder);
        // The listener captures this bind's dataBean, so tapping the row body opens the detail of
        // the item now shown, not of an earlier item bound to the same view.
        holder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoOrderDetail(dataBean);
            }
        });
        return view;
    }

    /**
     * Listeners go on all nine buttons whatever their visibility; only the visibility chosen in
     * showBottomStatusNew decides which actions the user can reach. The pay button, the
     * price-difference button and the row body all lead to gotoOrderDetail.
     */
    private void btnClickOpt(final OrderPage.OrderItem dataBean, final ViewHolder viewHolder) {
        viewHolder.uploadID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上传身份证
                gotoIdCardList(dataBean.getSn());
            }
        });
        viewHolder.payfast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoOrderDetail(dataBean);
            }
        });
        viewHolder.paycancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(dataBean.getSn());
            }
        });
        viewHolder.paydelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealOrder(dataBean);
            }
        });
        viewHolder.surereceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Receiving goes through a confirmation dialog first; nothing is sent until the
                // user confirms.
                confirmReceive(dataBean.getSn(), viewHolder.surereceive);
            }
        });
        viewHolder.payremark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentOrder(dataBean);
            }
        });
        viewHolder.traceorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogActivity(dataBean.getSn());
            }
        });
        viewHolder.seeremark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seeCommentOrder(dataBean);
            }
        });
        viewHolder.tv_tb_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoOrderDetail(dataBean);
            }
        });
    }

    /**
     * One holder per inflated row, kept in the row's tag and refilled on each bind.
     */
    static class ViewHolder {
        TextView tv_status;
        TextView tv_orderNum;
        SimpleDraweeView iv_album;
        TextView tv_title;
        TextView tv_desc;
        TextView tv_price;
        TextView tv_num;
        TextView tv_date;
        TextView tv_size;
        TextView tv_channel;
        RelativeLayout rl_main;
        TextView tv_bottom_left_btn;
        TextView tv_bottom_right_btn;
        TextView tv_bottom_extra_btn;
        LinearLayout rl_bottom;
        TextView uploadID;
        TextView traceorder;
        TextView surereceive;
        TextView paycancel;
        TextView paydelete;
        TextView payfast;
        TextView payremark;
        TextView seeremark;
        TextView tv_tb_price;
    }

    /**
     * Maps a server status code string to its display label, with several codes sharing one label,
     * for example "401", "406" and "1204" all giving the paid label. An unlisted code returns the
     * empty string, and a null status throws a NullPointerException because a switch on a String
     * calls hashCode. It reads no instance state.
     */
    public static String setStatus(String status) {
        String statusString = "";
        switch (status) {
            case "0":
            case "1":
                statusString = "已取消";
                break;
            case "101":
            case "199":
                statusString = "正在匹配买手";
                break;
            case "201":
                statusString = "已派单";
                break;
            case "301":
            case "399":
                statusString = "正在验证支付";
                break;
            case "401":
            case "406":
            case "1204":
                statusString = "已支付";
                break;
            case "402":
                statusString = "买手已下单";
                break;
            case "403":
                statusString = "商家已发货";
                break;
            case "404":
                statusString = "买手已接单";
                break;
            case "405":
                statusString = "买手未接单";
                break;
            case "407":
            case "409":
                statusString = "已签收";
                break;
            case "503":
            case "507":
            case "509":
                statusString = "待评价";
                break;
            case "601":
            case "604":
            case "600":
                statusString = "正在退款";
                break;
            case "701":
            case "702":
            case "704":
            case "799":
                statusString = "待支付";
                break;
            case "803":
            case "807":
            case "809":
                statusString = "已评价";
                break;
            case "901":
                statusString = "订单异常";
                break;
            case "1000":
            case "1001":
            case "1004":
            case "1002":
                statusString = "已退款";
                break;
            case "1101":
            case "1102":
                statusString = "超时未支付";
                break;
        }

        return statusString;
    }

    /**
     * 显示底部状态标签
     */
    private void showBottomStatus(OrderPage.OrderItem dataBean, TextView left, TextView right, TextView extra, RelativeLayout bottom) {

        rightBtnFlag = -1;
        leftBtnFlag = -1;
        int status = dataBean.getStatus();
        int buy_status = dataBean.getBuy_status();
        bottom.setVisibility(View.VISIBLE);
        switch (status) {
            case 0:
            case 6:
                bottom.setVisibility(View.GONE);
                break;
            case 3:
            case 7:
                rightBtnFlag = PAY;
                right.setVisibility(View.VISIBLE);
                right.setText("立即支付");
                break;
            case 4:
                switch (buy_status) {
                    case 1:
                    case 6:
                        leftBtnFlag = CANCEL;
                        if (dataBean.isNeedUploadIdCardImage()) {
                            rightBtnFlag = UPLOADCARD;
                            right.setVisibility(View.VISIBLE);
                            right.setText("上传身份证");
                        } else {
                            right.setVisibility(View.GONE);
                        }
                        left.setVisibility(View.VISIBLE);
                        left.setText("取消订单");
                        break;
                    case 2:
                    case 4:
                        if (dataBean.isNeedUploadIdCardImage()) {
                            rightBtnFlag = UPLOADCARD;
                            right.setVisibility(View.VISIBLE);
                            right.setText("上传身份证");
                        } else {
                            bottom.setVisibility(View.GONE);
                        }
                        break;
                    case 3://查看物流，确认收货
                        rightBtnFlag = CONFIRM;
                        leftBtnFlag = LOGISTICS;
                        right.setVisibility(View.VISIBLE);
                        left.setVisibility(View.VISIBLE);
                        left.setText("查看物流");
                        right.setText("确认收货");
                        if (dataBean.isNeedUploadIdCardImage()) {
                            extra.setVisibility(View.VISIBLE);
                            extra.setText("上传身份证");
                        }
                        break;
                    case 7:
                    case 9:
                        rightBtnFlag = CONFIRM;
                        if (dataBean.isNeedUploadIdCardImage()) {
                            rightBtnFlag = UPLOADCARD;
                            right.setVisibility(View.VISIBLE);
                            right.setText("上传身份证");
                        } else {
                            right.setVisibility(View.GONE);
                        }
                        left.setVisibility(View.VISIBLE);
                        left.setText("删除订单");
                        right.setVisibility(View.VISIBLE);
                        right.setText("确认收货");
                        break;
                    default:
                        bottom.setVisibility(View.GONE);
                        break;
                }
                break;
            case 5:
                rightBtnFlag = REMARK;
                leftBtnFlag = DELETE;
                left.setVisibility(View.VISIBLE);
                left.setText("删除订单");
                right.setVisibility(View.VISIBLE);
                right.setText("去评价");
                break;
            case 8:
            case 10:
            case 11:
                leftBtnFlag = DELETE;
                right.setVisibility(View.GONE);
                left.setVisibility(View.VISIBLE);
                left.setText("删除订单");
                break;
        }
        left.setTag(leftBtnFlag);
        right.setTag(rightBtnFlag);
    }

    /**
     * Chooses the bottom buttons from getStatus. The ID-card upload button depends only on
     * isNeedUploadIdCardImage and is set before the switch, so it can appear alongside any
     * status's buttons. A status outside the listed cases resets only the bar and the upload
     * button, and the other eight buttons keep whatever visibility the recycled view had.
     */
    private void showBottomStatusNew(OrderPage.OrderItem dataBean, final ViewHolder viewHolder) {


        int status = dataBean.getStatus();
        // The bar is made visible again first because statuses 5 and 9 hide it, and a recycled
        // view may still be hidden.
        viewHolder.rl_bottom.setVisibility(View.VISIBLE);
        if (dataBean.isNeedUploadIdCardImage()) {
            viewHolder.uploadID.setVisibility(View.VISIBLE);
        } else {
            viewHolder.uploadID.setVisibility(View.GONE);
        }
        switch (status) {
            // Status 1 shows only the pay button, which opens the order detail.
            case 1:
                viewHolder.payfast.setVisibility(View.VISIBLE);
                viewHolder.traceorder.setVisibility(View.GONE);
                viewHolder.surereceive.setVisibility(View.GONE);
                viewHolder.paycancel.setVisibility(View.GONE);
                viewHolder.paydelete.setVisibility(View.GONE);
                viewHolder.payremark.setVisibility(View.GONE);
                viewHolder.seeremark.setVisibility(View.GONE);
                viewHolder.tv_tb_price.setVisibility(View.GONE);
                break;
            // Statuses 2 to 4 show the cancel button. When diff_status is 1 they also show the
            // price-difference button, which opens the order detail.
            case 2:
            case 3:
            case 4:
                viewHolder.payfast.setVisibility(View.GONE);
                viewHolder.traceorder.setVisibility(View.GONE);
                viewHolder.surereceive.setVisibility(View.GONE);
                viewHolder.paycancel.setVisibility(View.VISIBLE);
                viewHolder.paydelete.setVisibility(View.GONE);
                viewHolder.payremark.setVisibility(View.GONE);
                viewHolder.seeremark.setVisibility(View.GONE);
                if (dataBean.getDiff_status() == 1) {
                    viewHolder.tv_tb_price.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tv_tb_price.setVisibility(View.GONE);
                }
                break;
            // Hiding the bar also hides the upload button set above. The child visibilities are
            // left as they were, and the next bind of this view resets them.
            case 5:
            case 9:
                viewHolder.rl_bottom.setVisibility(View.GONE);
                break;
            // Status 6 shows the logistics and confirm-receipt buttons.
            case 6:
                viewHolder.payfast.setVisibility(View.GONE);
                viewHolder.traceorder.setVisibility(View.VISIBLE);
                viewHolder.surereceive.setVisibility(View.VISIBLE);
                viewHolder.paycancel.setVisibility(View.GONE);
                viewHolder.paydelete.setVisibility(View.GONE);
                viewHolder.payremark.setVisibility(View.GONE);
                viewHolder.seeremark.setVisibility(View.GONE);
                viewHolder.tv_tb_price.setVisibility(View.GONE);
                break;
            // Status 7 shows the delete and write-review buttons.
            case 7:
                viewHolder.payfast.setVisibility(View.GONE);
                viewHolder.traceorder.setVisibility(View.GONE);
                viewHolder.surereceive.setVisibility(View.GONE);
                viewHolder.paycancel.setVisibility(View.GONE);
                viewHolder.paydelete.setVisibility(View.VISIBLE);
                viewHolder.payremark.setVisibility(View.VISIBLE);
                viewHolder.seeremark.setVisibility(View.GONE);
                viewHolder.tv_tb_price.setVisibility(View.GONE);
                break;
            // Status 8 shows the delete and view-review buttons.
            case 8:
                viewHolder.payfast.setVisibility(View.GONE);
                viewHolder.traceorder.setVisibility(View.GONE);
                viewHolder.surereceive.setVisibility(View.GONE);
                viewHolder.paycancel.setVisibility(View.GONE);
                viewHolder.paydelete.setVisibility(View.VISIBLE);
                viewHolder.payremark.setVisibility(View.GONE);
                viewHolder.seeremark.setVisibility(View.VISIBLE);
                viewHolder.tv_tb_price.setVisibility(View.GONE);
                break;
            // Statuses 10 to 13 show only the delete button.
            case 10:
            case 11:
            case 12:
            case 13:
                viewHolder.payfast.setVisibility(View.GONE);
                viewHolder.traceorder.setVisibility(View.GONE);
                viewHolder.surereceive.setVisibility(View.GONE);
                viewHolder.paycancel.setVisibility(View.GONE);
                viewHolder.paydelete.setVisibility(View.VISIBLE);
                viewHolder.payremark.setVisibility(View.GONE);
                viewHolder.seeremark.setVisibility(View.GONE);
                viewHolder.tv_tb_price.setVisibility(View.GONE);
                break;
        }
    }

    private void rightBtnAction(int rightBtnFlag, OrderPage.OrderItem dataBean, TextView tv) {
        String sn = dataBean.getSn();
        switch (rightBtnFlag) {
            case PAY:
                gotoOrderDetail(dataBean);
                break;
            case UPLOADCARD:
                gotoIdCardList(sn);
                break;
            case CONFIRM:
                confirmReceive(sn, tv);
                break;
            case REMARK:
                commentOrder(dataBean);
                break;
        }
    }

    private void leftBtnAction(int leftBtnFlag, OrderPage.OrderItem dataBean) {
        String sn = dataBean.getSn();
        switch (leftBtnFlag) {
            case CANCEL:
                cancelOrder(sn);
                break;
            case LOGISTICS:
                gotoLogActivity(sn);
                break;
            case DELETE:
                dealOrder(dataBean);
                break;
        }
    }

    /**
     * An order whose type is "store" gets a centered toast and no navigation. Any other type, a
     * null type included, builds a link with the order number and type appended as-is as query
     * parameters, and JumpRouter opens it.
     */
    public void gotoOrderDetail(OrderPage.OrderItem dataBean) {
        if ("store".equals(dataBean.getType())) {
            ToastUtil.showAtCenter(context, "请移步至微信公众号\n“示例商店”\n查询订单详情");
        } else {
            String str = "https://url.shop.example/?jumpType=orderDetail&sn="
                    + dataBean.getSn() + "&type=" + dataBean.getType();
            JumpRouter.JumpPlatfrom(context, str);
        }
    }

    public void gotoIdCardList(String sn) {
        // The order number goes in under the extra key "sn".
        Intent intent = new Intent(context, IDCardActivity.class);
        intent.putExtra("sn", sn);
        context.startActivity(intent);
    }

    private void confirmReceive(final String sn, final TextView view) {
        // A new dialog is built on every tap, so no listener from an earlier order stays attached.
        confirmDialog = new ConfirmCancelDialog(context);
        confirmDialog.setMessage("确定该订单已经收货？");
        confirmDialog.setOnConfirmListener(new ConfirmCancelDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The receipt request sends the order number as a POST parameter. On success the
                // list is not edited here. An OrderRefreshEvent is posted instead, so
                // subscribers can reload the orders.
                new RequestBuilder().configDefault(HttpClient.post().addParams("sn", sn)
                        .url("https://www.shop.example/lsj/v1/order/receipt"))
                        .build()
                        .execute(new AuthAwareCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                // The toast shows first, then the refresh event goes out. The
                                // error path is left to the base callback, so a failed receipt
                                // shows no toast here and posts no event.
                                ToastUtil.showAtCenter(context, "确认收货了");
                                EventBus.getDefault().post(new OrderRefreshEvent());
                            }
                        });


            }
        });

        // Cancelling sends no request and leaves the list as it is.
        confirmDialog.setOnCancelListener(new ConfirmCancelDialog.CancelListener() {
            @Override
            public void onCancel() {
            }
        });
        // Touching outside does not close the dialog, so the user must pick confirm or cancel.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    /**
     * 去评价
     */
    private void commentOrder(OrderPage.OrderItem dataBean) {
        // The review screen gets an Order and a Disclosure built from the list item alone. No
        // detail request is made first.
        Order order = new Order();
        order.setUnit_price(AppUtils.doubleTrans2(dataBean.getUnit_price()));
        order.setSn(dataBean.getSn());
        // The total is the unit price plus the difference price, each passed through an AppUtils
        // formatter and parsed back to a double. The sum is stored through string concatenation,
        // so 12.5 becomes "12.5", not "12.50". A formatter result that is not numeric makes
        // parseDouble throw a NumberFormatException.
        order.setTotal_price("" + (Double.parseDouble(AppUtils.doubleTrans2(dataBean.getUnit_price()))
                + Double.parseDouble(AppUtils.doubleTrans1(dataBean.getDiff_price()))));

        OrderDetailBean.Disclosure disclosure = new OrderDetailBean.Disclosure();
        disclosure.setImage_url(dataBean.getImage_url());
        disclosure.setTitle(dataBean.getTitle());
        disclosure.setMall(dataBean.getMall());

        Intent intent = new Intent(context, OrderRemarkActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("disclosure", disclosure);
        context.startActivity(intent);
    }

    /**
     * 查看评论
     */
    private void seeCommentOrder(OrderPage.OrderItem dataBean) {
        // Builds the same Order and Disclosure as commentOrder but sets no total price, then opens
        // the view-review screen.
        Order order = new Order();
        order.setUnit_price(AppUtils.doubleTrans2(dataBean.getUnit_price()));
        order.setSn(dataBean.getSn());

        OrderDetailBean.Disclosure disclosure = new OrderDetailBean.Disclosure();
        disclosure.setImage_url(dataBean.getImage_url());
        disclosure.setTitle(dataBean.getTitle());
        disclosure.setMall(dataBean.getMall());

        Intent intent = new Intent(context, SeeMarkActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("disclosure", disclosure);
        context.startActivity(intent);
    }

    private void cancelOrder(String sn) {
        // Only opens the cancel screen with the order number under "sn". No request is sent and
        // the list is not changed here.
        Intent intent = new Intent(context, OrderCancelActivity.class);
        intent.putExtra("sn", sn);
        context.startActivity(intent);
    }


    private void gotoLogActivity(String sn) {
        Intent intent = new Intent(context, LogisticsActivity.class);
        // The order number goes in under the OrderDetailActivity.SN key, not the literal "sn" used
        // by the cancel and ID-card screens.
        intent.putExtra(OrderDetailActivity.SN, sn);
        context.startActivity(intent);
    }


    /**
     * Deletion goes through a confirmation dialog, and only onConfirm calls delete.
     */
    private void dealOrder(final OrderPage.OrderItem dataBean) {
        confirmDialog = new ConfirmCancelDialog(context);
        confirmDialog.setMessage("确定删除该订单？");
        confirmDialog.setOnConfirmListener(new ConfirmCancelDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                delete(dataBean);
            }
        });

        confirmDialog.setOnCancelListener(new ConfirmCancelDialog.CancelListener() {
            @Override
            public void onCancel() {
            }
        });
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    /**
     * The order number goes into the query string of a DELETE request. Only a successful response
     * removes the item locally and posts an OrderRefreshEvent, so the counters and the other tabs
     * reload. On error the list is left unchanged and only the base callback runs.
     */
    private void delete(final OrderPage.OrderItem dataBean) {
        new RequestBuilder().configDefault(HttpClient.delete()
                .url("https://www.shop.example/lsj/v1/order/del?sn=" + dataBean.getSn()))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Removal is by object, not by position, so it still finds the item if
                        // positions shifted while the request was running. If the item is already
                        // gone, nothing is removed, but the list still refreshes and the event
                        // still posts.
                        list.remove(dataBean);
                        // Without this call the list view would keep drawing the removed row and
                        // its old count.
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new OrderRefreshEvent());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                });
    }
}
