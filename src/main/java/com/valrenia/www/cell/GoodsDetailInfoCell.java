/*
 * A collapsible row that shows a detail item's title and lets a tap open or close its body text,
 * swapping the arrow icon to match. Each constructor inflates the layout through bindViews.
 * setValue fills the two texts and installs the click handler. showDetail flips the shared isShown
 * flag to decide which way each tap goes.
 */
package com.valrenia.www.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.share.GoodsDetailBean.DetailInfoItem;

public class GoodsDetailInfoCell extends RelativeLayout {
	private TextView info,infoMain;
	private ImageView iv_info;
	/**
	 * Starts false, so the first tap takes the else branch and shows the body with the down arrow;
	 * each later tap alternates.
	 */
	private boolean isShown;
	private Context mContext;
	
	public GoodsDetailInfoCell(Context context) {
		super(context);
		mContext = context;
		bindViews(context);
	}
	
	public GoodsDetailInfoCell(Context context,AttributeSet attr) {
		super(context,attr);
		bindViews(context);
	}
	
	public GoodsDetailInfoCell(Context context,AttributeSet attr,int defStyle) {
		super(context,attr,defStyle);
		bindViews(context);
	}
	
	private void bindViews(Context context) {
		// Passing this as the parent attaches the layout to the cell, so the returned root is the
		// cell itself and the lookups below search its children.
		View root = RelativeLayout.inflate(context, R.layout.goods_detail_add_info, this);
		info = (TextView) root.findViewById(R.id.info1);
		iv_info = (ImageView) root.findViewById(R.id.info1_down);
		infoMain = (TextView) root.findViewById(R.id.infoMain1);
	}
	
	public void setValue(DetailInfoItem item){
		info.setText(item.getTitle());
		infoMain.setText(item.getText());
		// Setting the listener again on a later call replaces the old one, so rebinding the cell
		// does not stack extra toggles.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDetail(infoMain,iv_info);
			}
		});
	}
	
	private void showDetail(View view, ImageView icon) {
		if (isShown) {
			view.setVisibility(View.GONE);
			icon.setImageResource(R.mipmap.arrow_right);
			isShown = false;
		} else {
			view.setVisibility(View.VISIBLE);
			icon.setImageResource(R.mipmap.goods_down);
			isShown = true;
		}
	}
}
