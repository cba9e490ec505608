/*
 * Renders a list of food modules, each row holding a heading and a nested grid. For each row,
 * getView builds a fresh FoodItemAdapter over that module's items and sets it on the grid, so the
 * two adapters form a two-level list. Row views are reused through a tagged ViewHolder.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.customerview.GridViewForScrollView;
import com.valrenia.www.model.ModuleResponse.FoodModule;

import java.util.List;

public class FoodModuleAdapter extends BaseAdapter{

    private Context context;
    private List<FoodModule> foodDatas ;

    public FoodModuleAdapter(Context context, List<FoodModule> foodDatas) {
        this.context = context;
        this.foodDatas = foodDatas;
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        FoodModule foodModule = foodDatas.get(position);
        // Passed on unchanged; a null item list shows as an empty grid, because FoodItemAdapter
        // counts null as zero items.
        List<FoodModule.FoodItem> foodItems = foodModule.getDataList();
        if(convertView == null){
            convertView = View.inflate(context , R.layout.item_home, null);
            viewHolder = new ViewHolder();
            viewHolder.gridView = (GridViewForScrollView) convertView.findViewById(R.id.gridView);
            viewHolder.blank = (TextView) convertView.findViewById(R.id.blank);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A new inner adapter is made on every bind, recycled rows included, so a reused grid
        // shows the current module's items rather than those of the module it showed before.
        FoodItemAdapter foodItemAdapter = new FoodItemAdapter(context,foodItems);
        viewHolder.blank.setText(foodModule.getModuleTitle());
        viewHolder.gridView.setAdapter(foodItemAdapter);
        return convertView;
    }

    /**
     * Caches the grid and heading views so a recycled row needs no lookups.
     */
    private static class ViewHolder{
        private GridViewForScrollView gridView;
        private TextView blank;
    }
}
