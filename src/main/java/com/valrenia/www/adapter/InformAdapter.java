/*
 * Shows a list of InformItem choices, each with its name and a selected or unselected icon.
 * getView inflates a new item_inform on every call and does not reuse convertView. When the last
 * item is selected, its edit field is shown and that row is saved in otherItemView, so callers can
 * reach it through getOtherItemView. getItem returns the position, not the item.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.model.InformItem;

import java.util.ArrayList;

public class InformAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<InformItem> datas;
    private View otherItemView;

    public InformAdapter(Context context, ArrayList<InformItem> datas) {

        this.context = context;
        this.datas = datas;
    }

    /**
     * Null until the last row is drawn as selected. The field is not reset when that item is later
     * deselected, so it keeps the last view drawn in the selected state.
     */
    public View getOtherItemView() {
        return otherItemView;
    }


    @Override
    public int getCount() {

        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null parent is passed, so the row is not attached here and no parent layout params are
        // applied.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_inform, null);
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
        EditText editText = (EditText) convertView.findViewById(R.id.edit);
        textView.setText(datas.get(position).getName());
        if (datas.get(position).isSelected()) {
            iv.setImageResource(R.mipmap.shopcartchecked2);
            // Only the final position carries the free-text field. Selecting any other item shows
            // just the checked icon.
            if (position == datas.size() - 1) {
                editText.setVisibility(View.VISIBLE);
                otherItemView = convertView;
            }
        } else {
            iv.setImageResource(R.drawable.inform_un_selected);
        }
        return convertView;
    }
}
