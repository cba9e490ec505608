/*
 * Shows a group of SKU options as tag TextViews inside a flow layout, keeps at most one of them
 * selected, and reports selection changes to a listener. setProps must run first: it stores the
 * listener and property index, drops old tags, and inflates one tag per item with its list index
 * as the view tag. A click clears earlier selections (reporting each through
 * deleteItemClickListener), marks the clicked item, reports it with propsItemClickListener, then
 * restyles every tag via refreshView.
 */
package com.valrenia.www.customerview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.customerview.flowlayout.FlowLayout;
import com.valrenia.www.share.ProductDetail;
import com.valrenia.www.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示商品分类的
 */

public class GoodsCategoryListView extends FlowLayout implements View.OnClickListener {

    /**
     * Kept parallel to views: entry i here is drawn by views.get(i), so both lists must be filled
     * and cleared together.
     */
    private List<ProductDetail.SkuItem> mProps = new ArrayList<>();
    private List<TextView> views = new ArrayList<>();
    /**
     * Stays -1 until setProps supplies it; it is only handed back to the listener so it can tell
     * which property group fired.
     */
    private int prop = -1;
    private SkuContainer.OnPropItemClickListener listener;

    public GoodsCategoryListView(Context context) {
        super(context);
    }

    public GoodsCategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        // The tag is the item's index set in inflateTagView, so it selects the matching entry in
        // mProps.
        int position = (int) v.getTag();

        // Earlier selections are reported for removal before the new one is reported, so the
        // listener sees deselect then select.
        for (int i = 0; i < mProps.size(); i++) {
            if (mProps.get(i).isClicked)
                listener.deleteItemClickListener(mProps.get(i));
            mProps.get(i).isClicked = false;
        }
        mProps.get(position).isClicked = true;

        ProductDetail.SkuItem skuItem = mProps.get(position);

        listener.propsItemClickListener(prop, skuItem);

        refreshView();

    }

    private void inflateTagView(ProductDetail.SkuItem skuItem, int position, int layoutId) {
        TextView itemView = (TextView) View.inflate(
                getContext(), layoutId, null);
        itemView.setText(AppUtils.getCorrectString(skuItem.getSku_text()));
        itemView.setOnClickListener(this);
        itemView.setTag(position);
        if (skuItem.isEnable()) {
            itemView.setEnabled(true);
            itemView.setClickable(true);
            itemView.setTextColor(getResources().getColor(R.color.title));
        } else {
            itemView.setEnabled(false);
            itemView.setClickable(false);
            itemView.setTextColor(getResources().getColor(R.color.common_gray));
        }
        addView(itemView);
        views.add(itemView);
    }

    public void refreshView() {
        for (int i = 0; i < mProps.size(); i++) {
            ProductDetail.SkuItem skuItem = mProps.get(i);

            if (skuItem.isClicked) {
                // A selected tag is made unclickable, so tapping it again does not fire a delete
                // and re-select pair.
                views.get(i).setClickable(false);
                views.get(i).setBackgroundColor(getResources().getColor(R.color.sred));
                views.get(i).setTextColor(Color.WHITE);
            } else if (!skuItem.isEnable()) {
                views.get(i).setClickable(false);
                views.get(i).setEnabled(false);
                views.get(i).setTextColor(getResources().getColor(R.color.common_gray));
            } else {
                views.get(i).setBackgroundResource(R.drawable.goods_frame);
                views.get(i).setClickable(true);
                views.get(i).setTextColor(getResources().getColor(R.color.title));
            }
        }
    }

    /**
     * 初始化标签
     */
    public void setProps(List<ProductDetail.SkuItem> datas, int layoutId, int prop, SkuContainer.OnPropItemClickListener listener) {
        this.listener = listener;
        this.prop = prop;
        // Clearing views along with mProps keeps the two lists aligned by index for refreshView.
        removeAllViews();
        mProps.clear();
        views.clear();
        mProps.addAll(datas);
        for (int i = 0; i < datas.size(); i++) {
            inflateTagView(datas.get(i), i, layoutId);
        }
    }
}
