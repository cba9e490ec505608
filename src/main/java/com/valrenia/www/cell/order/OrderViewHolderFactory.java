/*
 * Turns a mode number into a cell holder for order screens, inflating a layout against the parent
 * without attaching it and handing the holder the parent's context. Modes 0 to 7 each map to a
 * fixed holder and layout; modes 0, 3 and any unlisted value, negatives included, share the
 * instruction cell layout but bind through different holders. A new view and holder are made on
 * every call; nothing is cached.
 */
package com.valrenia.www.cell.order;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valrenia.www.R;
import com.valrenia.www.share.Order;

public class OrderViewHolderFactory {

    public static BaseCellHolder<Order> buildViewHolder(ViewGroup parent, int mode){

        switch (mode){
            case 0:
                return new OrderStatusHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.order_instruction_cell, parent, false),parent.getContext());
            case 1:
                return new OrderItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.order_goods_cell, parent, false),parent.getContext());
            case 2:
                return new OrderAddressHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.order_paysuccess_cell, parent, false),parent.getContext());
            case 3:
                return new OrderSellerHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.order_instruction_cell, parent, false),parent.getContext());
            case 4:
                return new CountdownHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.order_payfailed_cell, parent, false),parent.getContext());
            case 5:
                // Mode 5 pairs OrderTimelineHolder with the upload-ID cell layout, so that layout
                // has to contain every view id the holder looks up.
                return new OrderTimelineHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.order_uploadid_cell, parent, false),parent.getContext());
            case 6:
                return new EmptyHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.order_idcard_cell, parent, false),parent.getContext());
            case 7:
                return new LogisticsHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.order_logistics_cell, parent, false),parent.getContext());
            default:
                return new BlankHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.order_instruction_cell, parent, false),parent.getContext());


        }
    }
}
