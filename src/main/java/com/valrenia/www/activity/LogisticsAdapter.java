/*
 * Feeds a ListView with logistics nodes, one row per node in list order. Each row shows the node's
 * time and text beside a point icon and two line images. getView inflates a fresh row for every
 * position and reloadData styles it, marking position 0 as the highlighted entry.
 */
package com.valrenia.www.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.model.OrderFlowResponse.Data.Logistics.LogisticsNode;

import java.util.List;

public class LogisticsAdapter extends BaseAdapter{

	private List<LogisticsNode> list;
	private Context context;
		
	/**
	 * Keeps the given list itself rather than a copy, so changes the caller makes to it appear on
	 * the next getView; a null list makes getCount throw.
	 */
	public LogisticsAdapter(List<LogisticsNode> list,Context context){
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids do not stay with a node when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_logistics, parent,false);
		ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);
		
		reloadData(holder,list.get(position),position);
		
		return view;
	}
	
	private void reloadData(ViewHolder holder,LogisticsNode node,int position){
		holder.time.setText(node.getTime());
		holder.content.setText(node.getContext());
		
		// Every row first gets the default state of both lines shown and the plain colours, and
		// position 0 then overrides part of it.
		holder.line1.setVisibility(View.VISIBLE);
		holder.line2.setVisibility(View.VISIBLE);
		
		holder.time.setTextColor(context.getResources().getColor(R.color.my_header_desc));
		holder.content.setTextColor(context.getResources().getColor(R.color.title));
		
		// the first (latest) entry is highlighted
		if(position == 0){
			holder.point.setImageResource(R.mipmap.diandianred);
			holder.time.setTextColor(context.getResources().getColor(R.color.my_header_desc));
			holder.content.setTextColor(context.getResources().getColor(R.color.sred));
			holder.line1.setVisibility(View.INVISIBLE);
		}else{
			holder.point.setImageResource(R.mipmap.diandian);
		}
	}

	static class ViewHolder{
		private TextView time;
		private TextView content;
		private ImageView point;
		private ImageView line1;
		private ImageView line2;
		private View bottomDivider;
		
		public ViewHolder(View view){
			time = (TextView) view.findViewById(R.id.logisticsTime);
			content = (TextView) view.findViewById(R.id.logisticsContent);
			point = (ImageView) view.findViewById(R.id.logisticsPoint);
			line1 = (ImageView) view.findViewById(R.id.line1);
			line2 = (ImageView) view.findViewById(R.id.line2);
			bottomDivider = (View) view.findViewById(R.id.tv_buttom_divider);
		}
	}
	
}
