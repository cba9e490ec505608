/*
 * Shows an order's timeline as a list whose rows are drawn by holders from OrderViewHolderFactory.
 * The constructor takes the timeline from the order, getItemViewType maps each entry's type string
 * to one of eight view types, and getView builds or reuses a BaseCellHolder for that type. Each
 * holder is bound with its position and the whole order, not the single entry, so a cell reads
 * what it needs from the order itself.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrenia.www.cell.order.BaseCellHolder;
import com.valrenia.www.cell.order.OrderViewHolderFactory;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {

    private Context mContext;
    private  com.valrenia.www.share.Order orderDetailBean;

    private static final int TYPE_COUNT = 8;
    public static final int TYPE_INSTRUCTION = 0;
    public static final int TYPE_GOODS = 1;
    public static final int TYPE_PAYINFO = 2;
    public static final int TYPE_ORDERCONFIRM = 3;
    public static final int TYPE_NOPAY=4;
    public static final int TYPE_UPLOADID=5;    // 上传身份证
    public static final int TYPE_IDCARD=6;  //显示身份证
    public static final int TYPE_LOGISTICS = 7; //物流部分

    /**
     * Starts empty so that a null order gives a count of zero instead of failing on the first
     * call.
     */
    private List<com.valrenia.www.share.Order.TimelineItem> list=new ArrayList<>();

    public OrderDetailAdapter(  com.valrenia.www.share.Order bean, Context context) {
        this.orderDetailBean = bean;
        if (orderDetailBean != null) {
            list = bean.getTimeline();
        }
        mContext = context;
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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // An unknown or null type string falls through to TYPE_INSTRUCTION; for example an entry
        // typed "coupon" would be drawn as an instruction cell.
        String type = list.get(position).getType();
        if ("instruction".equals(type)){
            return TYPE_INSTRUCTION;
        }else if ("order_detail".equals(type)){
            return TYPE_GOODS;
        }else if ("pay_info".equals(type)){
            return TYPE_PAYINFO;
        }else if ("order_confirm".equals(type)){
            return TYPE_ORDERCONFIRM;
        }else if ("text".equals(type) ){
            return TYPE_NOPAY;
        }else if ("address_upload".equals(type)){
            return TYPE_UPLOADID;
        }else if ("address_idcard".equals(type)){
            return TYPE_IDCARD;
        }else if ("logistics".equals(type)){
            return TYPE_LOGISTICS;
        }
        return TYPE_INSTRUCTION;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above the largest TYPE_ constant, since ListView keeps one recycle pool per
        // view type and fails on a type that is not below this count.
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseCellHolder holder = null;
        // ListView hands back a convertView only from the pool of the same view type, so the
        // holder found in the tag matches this position's type.
        if (convertView == null) {
            holder = OrderViewHolderFactory.buildViewHolder(parent,getItemViewType(position));
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (BaseCellHolder) convertView.getTag();
        }
        holder.onBind(position,orderDetailBean);

        return convertView;
    }
}
