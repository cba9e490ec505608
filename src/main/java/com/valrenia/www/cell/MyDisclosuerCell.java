/*
 * A list cell for one disclosure: it shows the cover image, title, purchase way, formatted date,
 * and like and comment counts. setValue binds all of these and installs a click handler that
 * routes to the disclosure's detail page.
 */
package com.valrenia.www.cell;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.model.coupon.DisclosureData.DisclosureItem;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;

public class MyDisclosuerCell extends RelativeLayout{

	private SimpleDraweeView iv_album;
	private TextView tv_title;
	private TextView tv_desc;
	private TextView tv_like;
	private TextView tv_comment;
	private Context mContext;
	private TextView tv_date;
	
	public MyDisclosuerCell(Context context) {
		super(context);
		mContext = context;
		bindViews(context);
	}
	
	public MyDisclosuerCell(Context context,AttributeSet attr) {
		super(context,attr);
		bindViews(context);
	}
	
	public MyDisclosuerCell(Context context,AttributeSet attr,int defStyle) {
		super(context,attr,defStyle);
		bindViews(context);
	}
	
	private void bindViews(Context context) {
		// Inflating with this as the parent attaches the layout to the cell, so the child lookups
		// below search the cell's own views.
		View root = RelativeLayout.inflate(context, R.layout.cell_my_disclosure, this);
		iv_album = (SimpleDraweeView) root.findViewById(R.id.album);
		tv_title = (TextView) root.findViewById(R.id.title);
		tv_desc = (TextView) root.findViewById(R.id.desc);
		tv_date = (TextView) root.findViewById(R.id.date);
		tv_like = (TextView) root.findViewById(R.id.like);
		tv_comment = (TextView) root.findViewById(R.id.comment);
	}
	
	public void setValue(final DisclosureItem disclosureBean){
		Uri bPath = Uri.parse(disclosureBean.getImage_url());
		iv_album.setImageURI(bPath);
		tv_title.setText(disclosureBean.getTitle());
		tv_desc.setText(disclosureBean.getPurchase_way());
		// AppUtils.getDate turns the item's timestamp into the displayed date text.
		tv_date.setText(AppUtils.getDate(disclosureBean.getTimestamp()));
		// Appending "" makes the counts strings, so setText takes the CharSequence overload
		// instead of treating the number as a string resource id.
		tv_like.setText(disclosureBean.getCollection_count()+"");
		tv_comment.setText(disclosureBean.getComment_count()+"");
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The detail link carries the item's did, and JumpRouter routes it. The view's own
				// context is used, which is set whichever constructor built the cell.
				String url ="https://url.shop.example/?jumpType=disclosureDetail&did="+disclosureBean.getDid();
				JumpRouter.JumpPlatfrom(v.getContext(),url);
			}
		});
	}
}
