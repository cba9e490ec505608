/*
 * Shows the user's own publications in three swipeable tabs, each a MyPublishFragment created with
 * the argument "1", "0" or "3", and keeps the tab headers in step with the pager. Tab clicks and
 * page swipes both end in changeTitle, which highlights one header and its underline. The
 * right-hand "草稿箱" button leads to SimplePublishActivity and closes this screen. It is enabled on
 * every resume only when PrefsStore holds a saved publish draft. A launch extra from
 * SimplePublishActivity opens the screen on the middle tab.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.activity.materialpublish.SimplePublishActivity;
import com.valrenia.www.adapter.FragmentsPagerAdapter;
import com.valrenia.www.fragment.MyPublishFragment;
import com.valrenia.www.fragment.ScreenshotFragment;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.AppUtils;

import java.util.ArrayList;

/**
 * 我的发布
 */
public class PublishListActivity extends CheckLoginActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private LinearLayout linearLayout;
    private LinearLayout titleLayout;
    private ViewPager viewPager;
    private ImageView backImageView;
    /**
     * Replaced in initViewPager; list position is the page index, so entries 0, 1 and 2 belong to
     * the headers in rl1, rl2 and rl3.
     */
    private ArrayList<ScreenshotFragment> fragments = new ArrayList<>();

    private RelativeLayout rl1, rl2, rl3;
    private TextView line1, line2, line3;
    private TextView title1, title2, title3;
    private TextView num1, num2, num3;
    private RelativeLayout rl_no_publish;

    /**
     * Set only by header clicks and the launch extra; swiping pages leaves it unchanged, so it may
     * differ from the page on screen.
     */
    private int currentType = 0;
    private TextView ttgwm_right;

    /**
     * Launch extra naming the caller; only the value "SimplePublishActivity" changes behaviour.
     */
    private String fromWhere;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_list);
        TextView title = (TextView) findViewById(R.id.ttgwm_title);
        title.setText("我的发布");
        ttgwm_right = (TextView) findViewById(R.id.ttgwm_right);
        ttgwm_right.setVisibility(View.VISIBLE);
        ttgwm_right.setText("草稿箱");
        // This listener makes the button clickable; checkDraftStatus in onResume runs later and
        // can turn that off again.
        ttgwm_right.setOnClickListener(this);
        linearLayout = (LinearLayout) findViewById(R.id.ll_line);
        titleLayout = (LinearLayout) findViewById(R.id.ll_category);
        rl_no_publish = (RelativeLayout) findViewById(R.id.rl_no_publish);
        viewPager = (ViewPager) findViewById(R.id.vp_mypublidh);
        backImageView = (ImageView) findViewById(R.id.back);
        backImageView.setOnClickListener(this);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);

        line1 = (TextView) findViewById(R.id.line1);
        line2 = (TextView) findViewById(R.id.line2);
        line3 = (TextView) findViewById(R.id.line3);

        title1 = (TextView) findViewById(R.id.tv_already);
        title2 = (TextView) findViewById(R.id.tv_consider);
        title3 = (TextView) findViewById(R.id.tv_undevelier);

        num1 = (TextView) findViewById(R.id.num_already);
        num2 = (TextView) findViewById(R.id.num_consider);
        num3 = (TextView) findViewById(R.id.num_develier);

        // Must run before the launch-extra check below, because setCurrentItem needs the adapter
        // to be in place.
        initViewPager();

        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);

        Intent intent = getIntent();
        fromWhere = intent.getStringExtra("fromWhere");
        // Opening from SimplePublishActivity selects index 1, the fragment created with "0", and
        // colours its header to match.
        if (!AppUtils.isEmpty(fromWhere) && fromWhere.equals("SimplePublishActivity")) {
            currentType = 1;
            changeTitle(currentType);
            viewPager.setCurrentItem(currentType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a draft saved or cleared elsewhere is reflected
        // without recreating the activity.
        checkDraftStatus();
    }

    /**
     * Enables the draft button and shows it in the selected colour when a temporary publish record
     * exists; otherwise it is greyed and set not clickable.
     */
    private void checkDraftStatus() {
        if (PrefsStore.getPublish_temp(this) != null) {
            ttgwm_right.setTextColor(this.getResources().getColor(R.color.tabbar_color_selected));
            ttgwm_right.setClickable(true);
        } else {
            ttgwm_right.setTextColor(this.getResources().getColor(R.color.grary_down));
            ttgwm_right.setClickable(false);
        }
    }


    /**
     * Builds the three pages in fixed order; the strings passed to newInstance go to the fragments
     * and are not page indexes.
     */
    private void initViewPager() {
        fragments = new ArrayList<>();
        MyPublishFragment fragment1 = MyPublishFragment.newInstance("1");
        MyPublishFragment fragment2 = MyPublishFragment.newInstance("0");
        MyPublishFragment fragment3 = MyPublishFragment.newInstance("3");
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        viewPager.setAdapter(new FragmentsPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // With three pages and a limit of two, every page stays alive while any one is shown, so
        // switching tabs does not rebuild fragments.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the headers in step when the user swipes rather than taps a header.
        changeTitle(position);
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Each header sets currentType to its page index (rl1 → 0, rl2 → 1, rl3 → 2) before
            // recolouring and paging.
            case R.id.rl1:
                currentType = 0;
                changeTitle(currentType);
                viewPager.setCurrentItem(currentType);
                break;
            case R.id.rl2:
                currentType = 1;
                changeTitle(currentType);
                viewPager.setCurrentItem(currentType);
                break;
            case R.id.rl3:
                currentType = 2;
                changeTitle(currentType);
                viewPager.setCurrentItem(currentType);
                break;
            case R.id.ttgwm_right:
                // Reachable only while checkDraftStatus has left the button clickable.
                goToSimplePublish();
                break;
        }
    }

    private void goToSimplePublish() {
        Intent intent = new Intent();
        intent.setClass(this, SimplePublishActivity.class);
        // The key here is "comeFrome", which differs from the "fromWhere" key this activity reads.
        intent.putExtra("comeFrome", "PublishListActivity");
        startActivity(intent);
        // Finishing removes this list from the back stack, so leaving the publish screen does not
        // return here.
        finish();
    }

    /**
     * Accepts 0, 1 or 2; the chosen header gets the selected colour and a visible bg_line
     * underline, the other two get color_line and hidden underlines. Any other value changes
     * nothing.
     */
    private void changeTitle(int i) {
        if (i == 0) {
            title1.setTextColor(getResources().getColor(R.color.tabbar_color_selected));
            title2.setTextColor(getResources().getColor(R.color.color_line));
            title3.setTextColor(getResources().getColor(R.color.color_line));
            line1.setVisibility(View.VISIBLE);
            line1.setBackgroundResource(R.drawable.bg_line);

            line2.setVisibility(View.INVISIBLE);
            line3.setVisibility(View.INVISIBLE);
        } else if (i == 1) {
            title1.setTextColor(getResources().getColor(R.color.color_line));
            title2.setTextColor(getResources().getColor(R.color.tabbar_color_selected));
            title3.setTextColor(getResources().getColor(R.color.color_line));
            line1.setVisibility(View.INVISIBLE);
            line2.setVisibility(View.VISIBLE);
            line2.setBackgroundResource(R.drawable.bg_line);
            line3.setVisibility(View.INVISIBLE);

        } else if (i == 2) {
            title1.setTextColor(getResources().getColor(R.color.color_line));
            title2.setTextColor(getResources().getColor(R.color.color_line));
            title3.setTextColor(getResources().getColor(R.color.tabbar_color_selected));
            line1.setVisibility(View.INVISIBLE);
            line2.setVisibility(View.INVISIBLE);
            line3.setVisibility(View.VISIBLE);
            line3.setBackgroundResource(R.drawable.bg_line);

        }
    }
}
