/*
 * Binds a list of FollowBean entries into rows that show an avatar, a nickname, a signature and a
 * follow button. getView inflates item_focus only when no recycled view is given, caches its
 * subviews in a ViewHolder kept as the view's tag, then refills them for each position. Tapping
 * the avatar opens PersonalPublishActivity with the entry's id. Tapping the button changes nothing
 * here: it passes the row's current has_followed flag and bean to the OnFocusClickListener given
 * at construction. The button's look is redrawn only on a later getView, for example after
 * setList.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrenia.www.R;
import com.valrenia.www.activity.PersonalPublishActivity;
import com.valrenia.www.customerview.CircleImageView;
import com.valrenia.www.model.FollowBean;
import com.valrenia.www.util.AppUtils;

import java.util.List;

public class FocusAdapter extends BaseAdapter {

    private Context context;
    private List<FollowBean> list;
    private OnFocusClickListener focusClick;

    public FocusAdapter(Context context, List<FollowBean> list,OnFocusClickListener onFocus) {

        this.context = context;
        this.list = list;
        this.focusClick = onFocus;
    }

    /**
     * Swaps in the new list reference and redraws. getCount calls list.size(), so the list must
     * not be null.
     */
    public void setList(List<FollowBean> list){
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

        ViewHolder holder;
        // A fresh row is inflated and its subviews looked up once; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_focus, parent, false);
            holder = new ViewHolder();
            holder.btn_focus = (TextView) convertView.findViewById(R.id.btn_focus);
            holder.user_sign = (TextView) convertView.findViewById(R.id.user_sign);
            holder.user_icon = (CircleImageView) convertView.findViewById(R.id.user_icon);
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The bean is final so both click listeners capture this row's entry. Listeners are set
        // again on every bind, so a recycled row never keeps the previous row's bean.
        final FollowBean bean = list.get(position);
        ImageLoader.getInstance().displayImage(bean.getIcon(), holder.user_icon);
        holder.user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in_me = new Intent();
                in_me.setClass(context, PersonalPublishActivity.class);
                // The id is joined with an empty string so the extra is passed as a String under
                // the key "uid".
                in_me.putExtra("uid", bean.getId() + "");
                context.startActivity(in_me);
            }
        });
        holder.user_name.setText(bean.getNick());
        // An empty signature shows a fixed placeholder text instead.
        if (AppUtils.isEmpty(bean.getAutograph())) {
            holder.user_sign.setText("Ta还没有签名信息哦～");
        } else {
            holder.user_sign.setText(bean.getAutograph());
        }
        // Both branches set the background, text and colour, so a recycled row never shows the
        // previous row's follow state.
        if (bean.has_followed) {
            holder.btn_focus.setBackgroundResource(R.drawable.bg_focus_yes);
            holder.btn_focus.setText("已关注");
            holder.btn_focus.setTextColor(context.getResources().getColor(R.color.color_item_title));
        } else {
            holder.btn_focus.setBackgroundResource(R.drawable.bg_focus_no);
            holder.btn_focus.setText("关注");
            holder.btn_focus.setTextColor(context.getResources().getColor(R.color.bg_line));
        }
        holder.btn_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the state before the click, so the listener decides whether to follow or
                // unfollow.
                focusClick.deal_focus(bean.has_followed,bean);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView btn_focus;
        TextView user_sign;
        CircleImageView user_icon;
        TextView user_name;
    }

    /**
     * Callback that receives the follow button clicks, with the current followed flag and the
     * row's bean.
     */
    public interface OnFocusClickListener{
        public void deal_focus(boolean follow,FollowBean fBean);
    }
}
