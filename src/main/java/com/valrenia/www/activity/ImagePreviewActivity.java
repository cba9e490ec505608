/*
 * Shows the image URLs from the intent in a swipeable pager and keeps a position label in step
 * with it; both the page-change listener and the first explicit call go through showIndex.
 */
package com.valrenia.www.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.adapter.PhotoPagerAdapter;
import com.valrenia.www.photo.HackyViewPager;

import java.util.ArrayList;

/**
 * Full-screen, zoomable pager over the image URLs passed under ImagePreviewKey, with a
 * "current/total" indicator.
 */
public class ImagePreviewActivity extends Activity {

    public static final String ImagePreviewKey = "ImagePreviewKey";

    private ArrayList<String> imageUrls;
    private TextView tvPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // A missing extra becomes an empty list, so the adapter and the label's size() get a list
        // in either case.
        imageUrls = getIntent().getStringArrayListExtra(ImagePreviewKey);
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvPager = (TextView) findViewById(R.id.tv_pager);
        HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PhotoPagerAdapter(this, imageUrls));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The listener fires only on page changes, not for the page shown first, so the label is
        // set once by hand.
        showIndex(0);
    }

    /**
     * Positions are zero-based: position 2 of five URLs reads "3/5".
     */
    private void showIndex(int position) {
        tvPager.setText((position + 1) + "/" + imageUrls.size());
    }
}
