/*
 * Renders a list of items of type T through one shared pattern. getView asks
 * CommonViewHolder.getInstance for a holder: on a fresh row it inflates mLayout and stores the
 * holder in the view's tag, and on a recycled row it reads that tag back. It then passes the
 * holder and the item at that position to the subclass's convert, which fills the row using the
 * holder's cached findViewById.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrenia.www.util.AppUtils;

import java.util.List;

/**
 * 通用baseAdapter基类
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected List<T> mList;
    protected Context mContext;
    protected int mLayout;

    public CommonAdapter(Context mContext, List<T> Datas, int layoutID) {
        this.mContext = mContext;
        mLayout = layoutID;
        this.mList = Datas;
    }

    @Override
    public int getCount() {
        // Returns 0 whenever AppUtils.isEmpty judges the list empty, so an adapter built with no
        // data shows no rows.
        return AppUtils.isEmpty(mList) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than indexing when the list is judged empty.
        return AppUtils.isEmpty(mList) ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder vh = CommonViewHolder.getInstance(mContext, convertView, mLayout);
        convert(vh, mList.get(position));
        return vh.getConvertView();
    }

    /**
     * 这个方法需要复写
     */
    public abstract void convert(CommonViewHolder vh, T item);


    /**
     * 可以直接在这里通用的Adapter实现的具体需求
     */

    protected static class CommonViewHolder {
        private View convertView;
        private SparseArray<View> views;

        private CommonViewHolder(View convertView) {
            views = new SparseArray<>();
            this.convertView = convertView;
            // getInstance reads this tag back when the row is recycled, so a row view and its
            // holder stay paired for the row's lifetime.
            this.convertView.setTag(this);
        }

        public static CommonViewHolder getInstance(Context context, View convertView, int layoutId) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layoutId,null);
                return new CommonViewHolder(convertView);
            } else {
                return (CommonViewHolder)convertView.getTag();
            }
        }

        /**
         * 确保在ListView等视图滚动时系统需要调用Adapter的getView()来构造视图
         * 这里每次都用SparseArray把已经寻找过的View保存下来。
         * 节省时间。
         */
        public <T extends View> T findViewById(int rsId) {
            // A miss, including a view id not present in the layout, falls through to a real
            // lookup.
            View view = views.get(rsId);
            if (view == null) {
                view = convertView.findViewById(rsId);
                views.append(rsId, view);
            }
            // The cast is unchecked, so the caller's target type must match the view's actual
            // class or the caller gets a ClassCastException.
            return (T) view;
        }
        private View getConvertView() {
            return convertView;
        }
    }
}
