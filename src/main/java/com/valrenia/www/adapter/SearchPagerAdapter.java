/*
 * Supplies the search screen's pages: position 0 is a SearchResultFragment and position 1 is a
 * SearchResultFragment2 opened with source 1, both seeded with the first search word. Created or
 * restored pages are cached by position and kept in typed fields, so refreshData can push a new
 * keyword to whichever pages exist.
 */
package com.valrenia.www.adapter;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valrenia.www.fragment.SearchResultFragment;
import com.valrenia.www.fragment.SearchResultFragment2;

import java.util.HashMap;

public class SearchPagerAdapter extends  android.support.v4.app.FragmentPagerAdapter {

    SearchResultFragment appSearchResultFragment;
    SearchResultFragment2 tmallSearchResultFragment;
    /**
     * Holds one fragment per position, so createFragment builds each page at most once for this
     * adapter.
     */
    private HashMap<Integer,Fragment> mFragmentHashMap=new HashMap<Integer,Fragment>();
    private int num;//num个页卡
    private String searchWord;

    public SearchPagerAdapter(android.support.v4.app.FragmentManager fm, int num,String searchWord) {
        super(fm);
        this.num = num;
        this.searchWord=searchWord;
    }

    //显示相应的页面
    @Override
    public Fragment getItem(int position) {
        return createFragment (position);
    }

    // After recreation the fragment manager restores pages without getItem; keep the shown instances.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // The instanceof checks keep a fragment of the wrong type at a position out of the typed
        // fields and the cache.
        if (position == 0 && item instanceof SearchResultFragment) {
            appSearchResultFragment = (SearchResultFragment) item;
            mFragmentHashMap.put(position, (Fragment) item);
        } else if (position == 1 && item instanceof SearchResultFragment2) {
            tmallSearchResultFragment = (SearchResultFragment2) item;
            mFragmentHashMap.put(position, (Fragment) item);
        }
        return item;
    }

    /**
     * A null or empty key is ignored. A page that has not been created yet gets no refresh, and it
     * is built later with the word given to the constructor.
     */
    public void refreshData(String key){
        if(!TextUtils.isEmpty(key)){
            if(appSearchResultFragment!=null){
                appSearchResultFragment.refresh(key);
            }
            if(tmallSearchResultFragment!=null){
                tmallSearchResultFragment.refreshData(key);
            }
        }
    }

    //返回页卡的数量
    @Override
    public int getCount() {
        return num;
    }

    /**
     * Returns the cached page if there is one. Otherwise it builds the page for position 0 or 1,
     * stores it in the matching typed field and caches it.
     */
    private Fragment createFragment(int position) {
        Fragment fragment=mFragmentHashMap.get(position);
        if (fragment==null){
            switch (position){
                case 0:
                    fragment= SearchResultFragment.newInstance(searchWord);//0,来自APP
                    appSearchResultFragment=(SearchResultFragment)fragment;
                    break;
                case 1:
                    fragment= SearchResultFragment2.newInstance(searchWord,1);//1，来自天猫
                    tmallSearchResultFragment=(SearchResultFragment2)fragment;
                    break;
            }
            // The put runs right after creation, so asking for the same position again returns
            // this instance instead of a fresh fragment.
            mFragmentHashMap.put(position,fragment);
        }
        return fragment;
    }
}
