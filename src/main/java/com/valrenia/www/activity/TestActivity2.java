/*
 * Two linked lists built from one network response: module titles on the left and module rows on
 * the right. showTitle maps a menu position to the right-hand row where that module starts; since
 * each module adds exactly one row, entry i is simply i. Tapping a menu item jumps the right list
 * and header to that module, and user scrolling of the right list moves the menu selection and
 * header back in step.
 */
package com.valrenia.www.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrenia.http.HttpClient;
import com.valrenia.http.callback.BaseCallback;
import com.valrenia.www.R;
import com.valrenia.www.adapter.FoodModuleAdapter;
import com.valrenia.www.adapter.MenuAdapter;
import com.valrenia.www.model.ModuleResponse;
import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class TestActivity2 extends AppCompatActivity {
    private ListView lv_menu;
    private TextView tv_title;
    private ListView lv_home;
    private MenuAdapter menuAdapter;
    private FoodModuleAdapter homeAdapter;
    private List<String> menuList = new ArrayList<>();
    private List<ModuleResponse.FoodModule> homeList = new ArrayList<>();
    private List<Integer> showTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);
        initView();
        loadData();
    }

    /**
     * Parses the body with fastjson into ModuleResponse and appends each module to menuList and
     * homeList; the adapters hold these same list objects, so notifyDataSetChanged shows the new
     * rows. It expects at least one module, since the header takes the first title.
     */
    private void loadData() {
        HttpClient.get().url("https://napi.deals-app.example/auto_index/auto_index/category_index_modules")
                .build().execute(new BaseCallback() {
            // Failures are ignored, leaving both lists empty and showTitle null.
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                ModuleResponse moduleResponse = JSONObject.parseObject(response, ModuleResponse.class);
                showTitle =new ArrayList<>();
                for (int i = 0; i < moduleResponse.getData().size(); i++) {
                    ModuleResponse.FoodModule foodModule=moduleResponse.getData().get(i);
                    menuList.add(foodModule.getModuleTitle());
                    showTitle.add(i);
                    homeList.add(foodModule);
                }
                tv_title.setText(moduleResponse.getData().get(0).getModuleTitle());
                menuAdapter.notifyDataSetChanged();
                homeAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        lv_menu = (ListView) findViewById(R.id.lv_menu);
        tv_title = (TextView) findViewById(R.id.tv_titile);
        lv_home = (ListView) findViewById(R.id.lv_home);

        // Adapters wrap menuList and homeList directly, so they must exist before loadData's
        // callback fills those lists.
        menuAdapter = new MenuAdapter(this, menuList);
        lv_menu.setAdapter(menuAdapter);
        homeAdapter = new FoodModuleAdapter(this,homeList);
        lv_home.setAdapter(homeAdapter);
        //左侧点击事件
        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuAdapter.setSelectItem(position);
                //通知内部的观察者重新绘制界面
                menuAdapter.notifyDataSetInvalidated();
                tv_title.setText(menuList.get(position));
                // Jumps the right list to the module's first row, e.g. menu position 3 maps
                // through showTitle to row 3.
                lv_home.setSelection(showTitle.get(position));
            }
        });

        //右侧滑动事件
        lv_home.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState;
            private int currentItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Remembered so onScroll acts only while the user is scrolling or flinging.
                this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The field starts at 0, which equals SCROLL_STATE_IDLE, so onScroll calls before
                // any user scroll, when showTitle may still be null, return here.
                if (scrollState == SCROLL_STATE_IDLE) {
                    return;
                }
                //根据第一个可见项获取菜单下标
                int index = showTitle.indexOf(firstVisibleItem);
                // indexOf gives -1 when the first visible row does not start a module, and an
                // unchanged index skips the redraw; currentItem starts at 0, matching the first
                // module shown in the header.
                if (currentItem != index && index >= 0) {
                    currentItem = index;
                    tv_title.setText(menuList.get(currentItem));
                    //更新自己内部的数据,得到相应的变色
                    menuAdapter.setSelectItem(currentItem);
                    //通知内部的观察者,重新绘制界面
                    menuAdapter.notifyDataSetInvalidated();
                }

            }
        });
    }
}
