/*
 * Shows search results for one word in a two-page ViewPager with a tab strip above it. onCreate
 * reads the word from the launching intent, and initView hands it to SearchPagerAdapter.
 * onNewIntent swaps in a new word in place through refreshData. The tab labels only move the
 * pager, and the pager's page-selected callback is the one place that repaints the tabs, so
 * swiping and tapping end in the same state.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.adapter.SearchPagerAdapter;
import com.valrenia.www.util.StatusBarUtils;

/**
 * Search results for the word passed under SEARCH, in two tabs: goods of this app
 * (SearchResultFragment) and Taobao/Tmall goods (SearchResultFragment2). Tapping the search bar
 * goes back to SearchActivity with the word as its hint.
 */
public class NewSearchResultActivity extends CheckLoginActivity implements View.OnClickListener {

    public static final String SEARCH = "search";
    /**
     * ARGB colours: the first is for the selected tab's label, the second for the other tab's
     * label.
     */
    private static final int TAB_SELECTED = 0xFFFF4A4A;
    private static final int TAB_NORMAL = 0xFF333333;

    /**
     * Current search word; null when the intent has no SEARCH extra, and replaced by onNewIntent
     * when a new word arrives.
     */
    private String search;
    private TextView tvSearchHint;
    private TextView tvTabApp;
    private TextView tvTabTmall;
    private View lineTabApp;
    private View lineTabTmall;
    private ViewPager viewPager;
    private SearchPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_search_result);
        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
        search = getIntent().getStringExtra(SEARCH);
        initView();
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        tvSearchHint = (TextView) findViewById(R.id.tvSearchHint);
        tvSearchHint.setText(search);
        tvSearchHint.setOnClickListener(this);
        tvTabApp = (TextView) findViewById(R.id.tv_tab_app);
        tvTabApp.setOnClickListener(this);
        tvTabTmall = (TextView) findViewById(R.id.tv_tab_tmall);
        tvTabTmall.setOnClickListener(this);
        lineTabApp = findViewById(R.id.line_tab_app);
        lineTabTmall = findViewById(R.id.line_tab_tmall);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Two pages: index 0 is the app tab and index 1 is the Tmall tab, matching the indices
        // that selectTab and onClick use.
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), 2, search);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // ViewPager does not report its starting page through onPageSelected, so the first tab is
        // painted here by hand.
        selectTab(0);
    }

    /**
     * A new search started while this screen is kept (singleTask) reloads both tabs with the new
     * word instead of stacking a second results screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String key = intent.getStringExtra(SEARCH);
        // An intent without the extra keeps the current word and results.
        if (key != null) {
            search = key;
            tvSearchHint.setText(search);
            pagerAdapter.refreshData(search);
        }
    }

    /**
     * Exactly one label gets the selected colour and one underline shows; any position other than
     * 0 or 1 would leave both tabs plain. INVISIBLE keeps the hidden underline's space so the
     * strip does not shift.
     */
    private void selectTab(int position) {
        tvTabApp.setTextColor(position == 0 ? TAB_SELECTED : TAB_NORMAL);
        tvTabTmall.setTextColor(position == 1 ? TAB_SELECTED : TAB_NORMAL);
        lineTabApp.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        lineTabTmall.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tvSearchHint:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra(SearchActivity.SEARCH_HINT, search);
                startActivity(intent);
                break;
            case R.id.tv_tab_app:
                // Only moves the pager; the page-change listener then calls selectTab.
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_tab_tmall:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
}
