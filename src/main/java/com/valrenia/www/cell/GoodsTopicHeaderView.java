/*
 * A header view that inflates a fixed layout into itself. Only the single-argument constructor
 * stores the context and calls initView, so the two AttributeSet constructors leave the view
 * without that layout.
 */
package com.valrenia.www.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.valrenia.www.R;
import com.valrenia.www.model.coupon.DisclosureData;

public class GoodsTopicHeaderView extends RelativeLayout{
	private Context context;

	public GoodsTopicHeaderView(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	public GoodsTopicHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public GoodsTopicHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	private void initView(){
		// Attaches the inflated layout directly to this view because the view is passed as the
		// parent.
		LayoutInflater.from(context).inflate(R.layout.goods_topic_header, this);
	}
	
	public void setValue(DisclosureData.DisclosureItem data) {
	}

}
