package com.valrenia.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrenia.www.cell.MyDisclosuerCell;
import com.valrenia.www.model.coupon.DisclosureData;

import java.util.List;

/**
 * Rows of the user's own disclosures; each row is a MyDisclosuerCell.
 */
public class PersonalCenterAdapter extends BaseAdapter {

    private final List<DisclosureData.DisclosureItem> mData;
    private final Context mContext;

    /**
     * The list is kept by reference; the activity changes it and calls notifyDataSetChanged.
     */
    public PersonalCenterAdapter(List<DisclosureData.DisclosureItem> data, Context context) {
        mData = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyDisclosuerCell cell;
        if (convertView instanceof MyDisclosuerCell) {
            cell = (MyDisclosuerCell) convertView;
        } else {
            // The one-argument constructor is the one that keeps the context for the row click.
            cell = new MyDisclosuerCell(mContext);
        }
        cell.setValue(mData.get(position));
        return cell;
    }
}
