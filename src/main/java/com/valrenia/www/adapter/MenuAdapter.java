/*
 * Shows a list of menu labels in which one position, selectItem, is highlighted with a white
 * background and green text. Every other row uses the background and title colours. setSelectItem
 * only stores the index and does not call notifyDataSetChanged, so the caller must refresh the
 * list for the highlight to move.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrenia.www.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    /**
     * Defaults to 0, so the first row starts highlighted. The value is not range-checked; an index
     * outside the list highlights no row.
     */
    private int selectItem = 0;

    public MenuAdapter(Context context, List<String> list) {
        this.list = list;
        this.context = context;
    }

    public int getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_menu, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set both colours, so a recycled row never keeps the highlight of the
        // position it showed before.
        if (position == selectItem) {
            holder.tv_name.setBackgroundColor(Color.WHITE);
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            holder.tv_name.setBackgroundColor(context.getResources().getColor(R.color.background));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.title));
        }
        holder.tv_name.setText(list.get(position));
        return convertView;
    }

    static class ViewHolder {
        private TextView tv_name;
    }
}
