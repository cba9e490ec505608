/*
 * View holder with no bound views: the constructor only keeps the view, and onBind changes
 * nothing, so the layout shows as inflated.
 */
package com.valrenia.www.cell.order;

import android.content.Context;
import android.view.View;

import com.valrenia.www.share.Order;

public class EmptyHolder extends BaseCellHolder<Order> {

    public EmptyHolder(View itemView, Context context) {
        super(itemView);
        bindViews(itemView);

    }

    private void bindViews(View itemView) {
    }

    @Override
    public void onBind(int index, Order Order) {

    }
}
