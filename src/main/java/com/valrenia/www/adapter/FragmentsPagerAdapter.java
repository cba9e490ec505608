/*
 * Supplies a ViewPager with the ScreenshotFragment pages passed in at construction. Page titles
 * come from the title list when it is set and otherwise from the superclass default.
 */
package com.valrenia.www.adapter;

import android.support.v4.app.Fragment;

import com.valrenia.www.fragment.ScreenshotFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private List<String> title;
    private ArrayList<ScreenshotFragment> fragmentsList;

    public FragmentsPagerAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);

    }

    public FragmentsPagerAdapter(android.support.v4.app.FragmentManager fm, ArrayList<ScreenshotFragment> fragmentsList) {
        super(fm);
        this.fragmentsList = fragmentsList;
    }


    @Override
    public int getCount() {
        // With no list, for example after the one-argument constructor, the pager reports zero
        // pages.
        return (fragmentsList != null) ? fragmentsList.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no title list, this falls back to the superclass title for every position.
        return (title != null) ? title.get(position) : super.getPageTitle(position);
    }
}
