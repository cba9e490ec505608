/*
 * Binds a list of history items to list rows, one item per row, using a view holder type borrowed
 * from SearchResultAdapter. getView fills each row from the item at its position and sets a click
 * handler on the row. A tap copies the item's tracking info into a static field on
 * CheckLoginActivity, then opens X5WebViewActivity with the item's URL and the item itself as
 * extras. setTitle builds a title that starts with an icon span.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.activity.CheckLoginActivity;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.model.HistoryPage;
import com.valrenia.www.customerview.CenteredImageSpan;
import com.valrenia.www.util.AppUtils;

import java.util.List;

public class ArticleAdapter extends BaseAdapter {

    public final static int TYPE_BROKE = 0;
    public final static int TYPE_ARTICLE = 1;

    /**
     * The constructor stores the caller's list itself, not a copy, so the caller's later changes
     * to it show up in getCount and getView once the adapter is notified.
     */
    private List<HistoryPage.HistoryItem> list;
    private Context context;

    public ArticleAdapter(Context context, List<HistoryPage.HistoryItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids are not stable across changes to the list.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View convertView;
        // The holder class comes from SearchResultAdapter, so this layout's view ids have to match
        // the fields that class declares.
        SearchResultAdapter.NormalViewHolder viewHolder;
        // A row is inflated and its child views are looked up only when the ListView has no
        // recycled row to hand back; the holder is kept as the row's tag so recycled rows skip
        // findViewById.
        if (view == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.today_wonder_suscribe_item, viewGroup, false);
            viewHolder = new SearchResultAdapter.NormalViewHolder();
            viewHolder.iv_album = (SimpleDraweeView) convertView
                    .findViewById(R.id.album);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.tv_desc = (TextView) convertView
                    .findViewById(R.id.desc);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.iv_mask = (ImageView) convertView.findViewById(R.id.mask);
            viewHolder.linearRightContent = convertView.findViewById(R.id.linearRightContent);
            viewHolder.member_gif = (ImageView) convertView.findViewById(R.id.member_gif);
            viewHolder.tv_subscribe = (TextView) convertView.findViewById(R.id.tv_subscribe);
            viewHolder.tv_mall = (TextView) convertView.findViewById(R.id.tv_mall);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            convertView = view;
            viewHolder = (SearchResultAdapter.NormalViewHolder) convertView.getTag();
        }
        final HistoryPage.HistoryItem mainBean = list.get(position);
        viewHolder.iv_album.setImageURI(mainBean.getImage_url());
        viewHolder.tv_title.setText(mainBean.getTitle());
        viewHolder.tv_desc.setText(mainBean.getEditor_rec_desc());
        // Empty text is set explicitly because a recycled row would otherwise still show the
        // previous item's detail.
        if(!AppUtils.isEmpty(mainBean.getV_detail())){
            viewHolder.tv_price.setText(mainBean.getV_detail());
        }else{
            viewHolder.tv_price.setText("");
        }

        if(!AppUtils.isEmpty(mainBean.getMall())){
            viewHolder.tv_mall.setText(mainBean.getMall());
        }else{
            viewHolder.tv_mall.setText("");
        }
        viewHolder.tv_time.setText(mainBean.getTime_string());
        // The listener is replaced on every bind, so it always captures the item now shown in this
        // row, not the one the recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is a shared static field, so each tap overwrites the value the previous tap
                // stored.
                CheckLoginActivity.track_info = mainBean.getTrack_info();
                Intent intent=new Intent(view.getContext(), X5WebViewActivity.class);
                intent.putExtra("weburl", mainBean.getUrl_string());
                // Passing the item object as an extra requires HistoryItem to be Serializable or
                // Parcelable.
                intent.putExtra("ARTICLE_SHARE_INFO", mainBean);
                view.getContext().startActivity(intent);

            }
        });
        return convertView;
    }


    // Prefixes the title with an icon span over the first character.
    private SpannableString setTitle(String source) {
        // Two spaces are prepended and the icon span covers only index 0, so the second space
        // separates icon and text; for example "Deal" becomes "  Deal" with the image drawn over
        // [0,1). The drawable is given fixed 100x40 pixel bounds.
        String title = "  " + source;
        SpannableString sp = new SpannableString(title);
        Drawable d = context.getResources().getDrawable(R.mipmap.member_specail);
        d.setBounds(0, 0, 100, 40);
        sp.setSpan(new CenteredImageSpan(d), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sp;
    }

}
