/*
 * Shows suggested words in a list, one row per AssociateWord. Each row marks the current keyword
 * inside its word and shows an arrow when the word's type is not 0. setList swaps in new data and
 * a new keyword, then asks the list to redraw. getView inflates a row once and reuses it through a
 * holder kept in the row's tag. Tapping a row passes its word to the listener registered with
 * onItemClickedListener.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.model.AssociateWord;
import com.valrenia.www.util.AppUtils;

import java.util.List;

public class AssociateWordAdapter extends BaseAdapter {


    private Context context;
    private List<AssociateWord> list;
    /**
     * Only setList assigns this, and getView calls contains on it for every row. Rows should
     * therefore be drawn only after setList has supplied a non-null keyword.
     */
    private String keyWord;

    public void onItemClickedListener(ItemClickListener onItemClicked) {
        this.onItemClicked = onItemClicked;
    }

    /**
     * The row click handler calls this directly, so it must be registered before any row can be
     * tapped.
     */
    ItemClickListener onItemClicked;

    public AssociateWordAdapter(Context context, List<AssociateWord> list) {
        this.context = context;
        this.list = list;
    }


    /**
     * Clears the previously held list in place before keeping the new reference and keyword, then
     * triggers a redraw of every visible row.
     */
    public void setList(List<AssociateWord> list, String keyWord) {

        if (this.list != null) {
            this.list.clear();
        }
        this.keyWord = keyWord;
        this.list = list;
        notifyDataSetChanged();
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
        // Recycled rows carry their holder as the tag, so findViewById runs only when a row is
        // first inflated.
        AssociateViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.popup_associate, parent, false);
            holder = new AssociateViewHolder();
            holder.tv_name  = convertView.findViewById(R.id.tv_name);
            holder.iv_arrow = convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        }else{
            holder = (AssociateViewHolder) convertView.getTag();
        }
        final AssociateWord bean = list.get(position);
        // Every occurrence of the keyword is wrapped in '#' marks, and the result is passed to
        // AppUtils.getContent. For example, word "red apple" with keyword "apple" becomes "red
        // #apple#". Words without the keyword are shown unchanged.
        if (bean.getWord().contains(keyWord)) {

            // literal replacement, the keyword is user input and no regex
            final String replace = bean.getWord().replace(keyWord, "#"+keyWord+"#");
            holder.tv_name.setText(AppUtils.getContent(context, replace));
        }else {
            holder.tv_name.setText(bean.getWord());
        }

        // Type 0 hides the arrow and any other type shows it. Both branches set visibility so a
        // recycled row does not keep the previous row's state.
        if (bean.getType()==0) {
            holder.iv_arrow.setVisibility(View.GONE);
        }else {
            holder.iv_arrow.setVisibility(View.VISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked.onItemClicked(bean);
            }
        });
        return convertView;
    }

    static class AssociateViewHolder {
        TextView tv_name;
        ImageView iv_arrow;
    }

    public interface ItemClickListener {
        void onItemClicked(AssociateWord bean);
    }
}
