/*
 * View holder that binds nothing: the constructor only keeps the view, and onBind leaves it
 * exactly as inflated.
 */
package com.valrenia.www.cell.order;

import android.content.Context;
import android.view.View;

import com.valrenia.www.share.Order;

public class BlankHolder extends BaseCellHolder<Order> {

    public BlankHolder(View itemView, Context context) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {

    }

    @Override
    public void onBind(int index, Order order) {
    }
}
