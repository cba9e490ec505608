/*
 * Backs a grid of FoodItem entries, each shown as a title and an image loaded from its URL. Rows
 * reuse their views through a ViewHolder stored in the view's tag.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.model.ModuleResponse.FoodModule;

import java.util.List;

public class FoodItemAdapter extends BaseAdapter{

    private Context context;
    private List<FoodModule.FoodItem> foodDatas ;

    public FoodItemAdapter(Context context, List<FoodModule.FoodItem> foodDatas) {
        this.context = context;
        this.foodDatas = foodDatas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested; getItem and getView still index
        // the list directly.
        return foodDatas!=null?foodDatas.size():0;
    }

    @Override
    public Object getItem(int position) {
        return foodDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)             {
        ViewHolder viewHolder = null;
        FoodModule.FoodItem foodModule = foodDatas.get(position);
        // A new row inflates item_home_category once and caches its two views in the tag; a
        // recycled row skips the findViewById lookups.
        if(convertView == null){
            convertView = View.inflate(context , R.layout.item_home_category, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.item_home_name);
            viewHolder.iv_icon = (SimpleDraweeView) convertView.findViewById(R.id.item_album);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_name.setText(foodModule.getTitle());
        Uri uri = Uri.parse(foodModule.getImgURL());
        // The SimpleDraweeView loads the image itself from the parsed URL.
        viewHolder.iv_icon.setImageURI(uri);
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    private static class ViewHolder{
        private TextView tv_name;
        private SimpleDraweeView iv_icon;
    }
}
