/*
 * Shows one SKU group as a title over a GoodsCategoryListView of its options. init inflates
 * container_sku and binds both views, and only the one-argument constructor calls it. setCategorys
 * fills the title and list from a SkuGroup, while getProp returns the items from the last such
 * call, or null before the first one.
 */
package com.valrenia.www.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.share.ProductDetail;

import java.util.List;

public class SkuContainer extends LinearLayout {
    private int index;
    private Context context;
    private TextView titleTextView;
    private GoodsCategoryListView categoryListView;
    List<ProductDetail.SkuItem> skuItem;
    /**
     * Passed on to the list only when setCategorys runs, so it must be set first; setting it later
     * does not reach the list already built.
     */
    private OnPropItemClickListener listener;

    public SkuContainer(Context context) {
        super(context);
        init(context,index);
    }

    public SkuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkuContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context cxt, int propIndex) {
        context = cxt;
        index = propIndex;
        bindView();
    }

    private void bindView() {
        View view = LayoutInflater.from(context).inflate(R.layout.container_sku, this);
        titleTextView = (TextView)view.findViewById(R.id.sku_title);
        categoryListView = (GoodsCategoryListView) view.findViewById(R.id.category);
    }

    /**
     * firstSelectIndex picks the item selected at start, and each call replaces the stored items
     * and the list contents.
     */
    public void setCategorys(ProductDetail.SkuGroup skuGroup, int firstSelectIndex) {
        skuItem = skuGroup.getSku_item();
        titleTextView.setText(skuGroup.getSku_desc());
        categoryListView.setProps(skuItem, R.layout.specification_item, firstSelectIndex, listener);
    }

    public List<ProductDetail.SkuItem> getProp(){
        return skuItem;
    }

    public void setPropItemClickListener(OnPropItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for option taps: one receives the tapped item with an index, the other an item to
     * delete.
     */
    public interface OnPropItemClickListener {
        void propsItemClickListener(int index, ProductDetail.SkuItem skuItem);
        void deleteItemClickListener(ProductDetail.SkuItem skuItem);
    }
}
