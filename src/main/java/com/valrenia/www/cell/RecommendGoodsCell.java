/*
 * A row that shows two recommended goods side by side from one layout holding two identical
 * sub-layouts. init looks up each slot's views inside its own container. bindValue fills slot one
 * from the first list item and slot two from the second. Each slot's click opens that item's
 * detail link through JumpRouter.
 */
package com.valrenia.www.cell;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.goods.TopicDetailInfo.TopicGoodsList.TopicGoodsItem;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;

import java.util.List;

public class RecommendGoodsCell extends LinearLayout{

	private SimpleDraweeView iv_album;
	private TextView tv_title;
	private TextView tv_desc;
	private TextView tv_price;
	private TextView tv_channel;
	private View goods1;
	private Context context;
	private View goods2;
	private SimpleDraweeView iv_album2;
	private TextView tv_title2;
	private TextView tv_desc2;
	private TextView tv_price2;
	private TextView tv_channel2;
	private List<TopicGoodsItem> list;
	
	public RecommendGoodsCell(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public RecommendGoodsCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public RecommendGoodsCell(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}
	
	private void init() {
		// Inflating with this as the parent attaches the layout to the cell, and the returned root
		// is the cell itself.
		View rootView = LinearLayout.inflate(context, R.layout.cell_goods_topic_content2, this);
		goods1 = rootView.findViewById(R.id.goods1);
		goods2 = rootView.findViewById(R.id.goods2);
		
		// Both slots reuse the same child ids, so the lookups are scoped to goods1 or goods2 to
		// reach the right slot.
		iv_album = (SimpleDraweeView) goods1.findViewById(R.id.album);
		tv_title = (TextView) goods1.findViewById(R.id.title);
		tv_desc = (TextView) goods1.findViewById(R.id.desc);
		tv_price = (TextView) goods1.findViewById(R.id.price);
		tv_channel = (TextView) goods1.findViewById(R.id.channel);
		
		iv_album2 = (SimpleDraweeView) goods2.findViewById(R.id.album);
		tv_title2 = (TextView) goods2.findViewById(R.id.title);
		tv_desc2 = (TextView) goods2.findViewById(R.id.desc);
		tv_price2 = (TextView) goods2.findViewById(R.id.price);
		tv_channel2 = (TextView) goods2.findViewById(R.id.channel);
	}
	
	/**
	 * The list must hold at least two items: list.get(1) throws IndexOutOfBoundsException on a
	 * shorter list. Items past the second are ignored.
	 */
	public void bindValue(List<TopicGoodsItem> list){
		TopicGoodsItem goodsBean = list.get(0);
		TopicGoodsItem goodsBean2 = list.get(1);
		loadView(goodsBean);
		loadView2(goodsBean2);
	}
	
	private void loadView(final TopicGoodsItem goodsBean) {
		// The title view is hidden, and the item's title is shown in the description view instead.
		tv_title.setVisibility(View.GONE);
		tv_desc.setText(goodsBean.getTitle());
		tv_price.setText("¥ "+AppUtils.doubleTrans1(goodsBean.getPrice()));
		// The channel line is the mall name after a separator, shown next to the price.
		tv_channel.setText(" | 来自"+goodsBean.getMall());
		// A null image URL skips loading, so the image view keeps whatever it showed before.
		if (goodsBean.getImage_url()!=null) {
			Uri bPath = Uri.parse(goodsBean.getImage_url());
			iv_album.setImageURI(bPath);
		}
		
		goods1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The detail link carries both the item id and its source, so JumpRouter can open
				// the matching disclosure detail.
				String url ="https://url.shop.example/?jumpType=disclosureDetail&did="+goodsBean.getId()+"&source="+goodsBean.getSource();
				JumpRouter.JumpPlatfrom(context,url);
			}
		});
	}
	
	private void loadView2(final TopicGoodsItem goodsBean) {
		tv_title2.setVisibility(View.GONE);
		tv_desc2.setText(goodsBean.getTitle());
		tv_price2.setText("¥ "+AppUtils.doubleTrans1(goodsBean.getPrice()));
		tv_channel2.setText(" | 来自"+goodsBean.getMall());
		if (goodsBean.getImage_url()!=null) {
			Uri bPath = Uri.parse(goodsBean.getImage_url());
			iv_album2.setImageURI(bPath);
		}
		
		goods2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url ="https://url.shop.example/?jumpType=disclosureDetail&did="+goodsBean.getId()+"&source="+goodsBean.getSource();
				JumpRouter.JumpPlatfrom(context,url);
			}
		});
	}
}
