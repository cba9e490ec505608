/*
 * Shows a countdown cell for one order timeline entry. It counts down to the time stored in the
 * entry's first content item. When that time is reached, the row switches to a
 * cancelled-by-timeout message.
 */
package com.valrenia.www.cell.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.customerview.countdownview.CountdownView;
import com.valrenia.www.share.Order;

import java.util.List;

public class CountdownHolder extends BaseCellHolder<Order> {
    private CountdownView countdownView;
    private TextView tip;
    private TextView tip2;

    public CountdownHolder(View itemView, Context context) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        countdownView = (CountdownView) itemView.findViewById(R.id.groupBuyCountDownView);
        tip = (TextView) itemView.findViewById(R.id.tip1);
        tip2 = (TextView) itemView.findViewById(R.id.tip2);

    }

    @Override
    public void onBind(int index, Order order) {
        // Needs a timeline entry at index with at least one content item; only the first item is
        // read.
        List<Order.TimelineItem.ContentItem> content = order.getTimeline().get(index).getContentNative();
        long nowTime = System.currentTimeMillis();
        // count_down is compared with currentTimeMillis, so it is read as an absolute epoch time
        // in milliseconds; e.g. end 1,000,060,000 and now 1,000,000,000 start a 60,000 ms
        // countdown.
        long endTime = content.get(0).getCount_down();
        if(nowTime>endTime){
            setEndTime();
        }
        countdownView.start(endTime-nowTime);
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                setEndTime();
            }
        });

    }
    /**
     * Hides the timer and the second tip, and replaces the first tip with the timeout cancellation
     * text.
     */
    private void setEndTime(){
        countdownView.setVisibility(View.GONE);
        tip2.setVisibility(View.GONE);
        tip.setText("您的订单因超时被取消");
    }
}
