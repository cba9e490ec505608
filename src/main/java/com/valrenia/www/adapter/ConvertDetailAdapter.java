package com.valrenia.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.activity.x5webview.ThirdWebViewActivity;
import com.valrenia.www.model.ShareListPage.ShareItem;
import com.valrenia.www.util.DateUtil;

import java.util.List;

public class ConvertDetailAdapter extends BaseAdapter{
    public static final int TYPE_DATE = 1;
    public static int TYPE_NORMAL = 0;

    private Context context;
    private List<ShareItem> convertDetailList;

    /**
     * The list is stored by reference, not copied, so callers that change it must call
     * notifyDataSetChanged.
     */
    public ConvertDetailAdapter(Context context, List<ShareItem> convertDetailList) {

        this.context = context;
        this.convertDetailList = convertDetailList;
    }

    @Override
    public int getCount() {
        //Return the size of the list as the number of items in the ListView.
        return convertDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for positions outside the list.
        return convertDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list is edited.
        return position;
    }

    /**
     * ListView recycles views per type, so every value returned must lie in
     * 0..getViewTypeCount()-1 and each type must keep one layout, or the getTag casts below fail.
     */
    @Override
    public int getItemViewType(int position) {
        int p = TYPE_NORMAL;
        return p;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above the largest view type, here TYPE_DATE = 1.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        //判断类型
        //普通条目布局
        if(type == TYPE_NORMAL){
            ViewHolder viewHolder = null;
            //Check to see if view exists and if not, inflate item row from XML layout
            if (convertView == null) {
                // Parent supplies layout params, but attachToRoot is false because ListView
                // attaches the row itself.
                convertView = LayoutInflater.from(context).inflate(R.layout.cell_convert_detail, parent, false);
                viewHolder = new ViewHolder(convertView);
                // set the view holder as the tag of the view
                convertView.setTag(viewHolder);
            } else {
                //reuse the holder stored in the tag
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Bind data to the view elements
            viewHolder.goodsTitle.setText(convertDetailList.get(position).getGoods_title());
            viewHolder.convertDesc.setText(convertDetailList.get(position).getTlj_name());
            // A per_face of 5 shows as "-5 >".
            viewHolder.convertNum.setText("-" + convertDetailList.get(position).getPer_face() + " >");
            viewHolder.createTime.setText(DateUtil.formatDateToYYMMDD(convertDetailList.get(position).getCreate_time()));
            viewHolder.convertGoodsImg.setImageURI(convertDetailList.get(position).getImage_url());
            // Set on every bind, replacing the listener a recycled row carried, so a tap opens the
            // send_url of the current position.
            viewHolder.convertItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context , ThirdWebViewActivity.class);
                    intent.putExtra("weburl" , convertDetailList.get(position).getSend_url());
                    context.startActivity(intent);
                }
            });
        }else {
            ViewHolders holder = null;
            //Check to see if view exists and if not, inflate item row from XML layout
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.cell_conver_date, parent, false);
                holder  = new ViewHolders(convertView);
                // set the view holder as the tag of the view
                convertView.setTag(holder);
            } else {
                //reuse the holder stored in the tag
                holder = (ViewHolders) convertView.getTag();
            }
        }
        return convertView;
    }

    //define the holder class
    static class ViewHolder {

        //views by using ButterKnife library
        @BindView(R.id.goods_title)
        TextView goodsTitle;
        @BindView(R.id.convert_desc)
        TextView convertDesc;
        @BindView(R.id.convert_num)
        TextView convertNum;
        @BindView(R.id.create_time)
        TextView createTime;
        @BindView(R.id.convert_desc_rl)
        RelativeLayout convertDescRl;
        @BindView(R.id.convert_goods_img)
        SimpleDraweeView convertGoodsImg;
        @BindView(R.id.convert_item)
        RelativeLayout convertItem;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class ViewHolders {
        @BindView(R.id.convert_date)
        TextView convertDate;

        ViewHolders(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
