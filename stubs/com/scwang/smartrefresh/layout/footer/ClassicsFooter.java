// Stand-in for SmartRefreshLayout 1.1.0's com.scwang.smartrefresh.layout.footer.ClassicsFooter
// (the library is not served by any registry): a one-line text footer placed as a child of a
// SmartRefreshLayout, which tells it the load-more state.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsFooter extends TextView {

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Called by the enclosing SmartRefreshLayout whenever loading starts or ends or the
     * no-more-data state changes.
     */
    public void setFooterState(boolean loading, boolean noMoreData) {
        if (loading) {
            setText("正在加载...");
        } else if (noMoreData) {
            setText("没有更多数据了");
        }
    }
}
