/*
 * Decides on launch whether to route a deep link, skip to the splash screen, or show a four-page
 * first-run guide. onCreate records a fresh session id, device info and activity type on every
 * launch, then checks in order: it resets a notification intent, hands an intent with data to
 * JumpRouter, and sends a stored first_in of false to SplashActivity. Otherwise it builds the page
 * images, shows the agreement dialog and wires the pager. A release on the last page clears
 * first_in, reports the install and opens MainActivity, so the guide returns on each launch until
 * it is completed.
 */
package com.valrenia.www.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.customerview.dialog.UserAgreementDialog;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.QiYuSupport;
import com.valrenia.www.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GuideActivity extends CheckLoginActivity {
    ViewPager viewPager;
    List<ImageView> imageViews;
    /**
     * Drawable ids for the pages; imageViews gets one view per entry, so both lists share indexes.
     */
    List<Integer> imageIDList;
    /**
     * Index of the selected page, starting at 0 and updated by onPageSelected; the touch listener
     * reads it.
     */
    int currentItem;
    int touchCount;
    private static final String LOG = "GuideActivity";
    UserAgreementDialog userAgreementDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // For a launch from the customer-service notification, QiYuSupport is configured and the
        // intent is replaced by an empty one, so the data check below finds no data and the guide
        // or splash path follows.
        if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")){
            QiYuSupport.initConfig(this);
            Intent intent = new Intent();
            setIntent(intent);
        }
        // These values are written on every launch, before any branch can finish the activity, so
        // every path gets a new session id.
        PrefsStore.putString(this, "session_id", UUID.randomUUID().toString());
        PrefsStore.putString(this, "user_agent", AppUtils.getPhoneInfo(this));
        PrefsStore.putInt(this, "activity_type", 1);

        Intent intent = getIntent();
        // A launch with a URL is routed through JumpRouter with the application context, because
        // this activity finishes right away.
        if (intent.getData() != null) {
            String url = intent.getDataString();
            JumpRouter.JumpPlatfrom(getApplicationContext(), url);
            finish();
            return;
        }

        // first_in defaults to true, so the guide keeps showing until it is set to false on
        // completion.
        if (!PrefsStore.getBoolean(this,"first_in",true)){
            startActivity(new Intent(this,SplashActivity.class));
            finish();
            return;
        }
        initGuideData();
        initGuideView();
        iniView();
    }

    private void initGuideData() {
        imageIDList = new ArrayList<>();
        imageIDList.add(R.mipmap.guide2);
        imageIDList.add(R.mipmap.guide3);
        imageIDList.add(R.mipmap.guide4);
        imageIDList.add(R.mipmap.guide5);

        // The dialog is shown before the pager exists, and outside taps cannot dismiss it.
        userAgreementDialog = new UserAgreementDialog(this);
        userAgreementDialog.setCanceledOnTouchOutside(false);
        userAgreementDialog.show();
        userAgreementDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both branches return true, so every key, back included, is consumed and cannot
                // close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return true;
            }
        });

    }

    private void initGuideView() {
        imageViews = new ArrayList<>();
        for (int i = 0; i < imageIDList.size(); i++) {
            imageViews.add(new ImageView(this));
        }
    }

    /**
     * Sends a PUT with an empty JSON body to the install endpoint; the response only reaches the
     * base callback, and no result is kept.
     */
    private void uploadImei(){
        NetworkRequest networkRequest = new NetworkRequest.RequestBuilder().configDefault(HttpClient.put().requestBody(RequestBody.create(MediaType.parse("application/json"),"")).url("https://www.shopapp.example/lsj/v3/ad/channel/installed")).build();

        networkRequest.execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);

            }
        });
    }

    private void iniView() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recorded so the touch listener can tell when the last page is showing.
                currentItem = position;
                Log.i("Guide", "监听改变" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tracks one gesture at a time: ACTION_DOWN stores the start point, and ACTION_UP compares
        // the release point with it.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            float startX;
            float startY;
            float endX;
            float endY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        endX = event.getX();
                        endY = event.getY();
                        WindowManager wm = (WindowManager) getApplicationContext()
                                .getSystemService(Context.WINDOW_SERVICE);
                        Point p = new Point();
                        wm.getDefaultDisplay().getSize(p);
                        int width = p.x;
                        // Triggers on the last page whenever the finger lifts at or left of where
                        // it went down, which includes a plain tap. The first such release starts
                        // MainActivity and finishes the guide; later ones start nothing.
                        if (currentItem == imageViews.size() - 1 && (startX - endX) >= 0 && !isFinishing()) {
                            Log.i(LOG, "进入了触摸");
                            goToMainActivity();
                            // first_in is cleared only here, after goToMainActivity; calling
                            // finish does not stop this method, so the flag is still saved.
                            PrefsStore.putBoolean(GuideActivity.this,"first_in",false);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping between pages
                // still works.
                return false;
            }
        });
    }


    private void goToMainActivity() {

        // The install report is started before leaving, and its response is not awaited.
        uploadImei();

        Intent intent = new Intent(GuideActivity.this, MainActivity.class);
        // MainActivity receives the new-user page URL under the new_user extra.
        intent.putExtra("new_user", "https://www.shopapp.example/new_user_zone");
        startActivity(intent);
        finish();
    }

    /**
     * Serves the preallocated ImageViews: page n always uses imageViews[n] with the image from
     * imageIDList[n].
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its own view, because instantiateItem returns the view.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The same view instance is removed so it has no parent when instantiateItem adds it
            // again; adding a view that already has a parent would throw.
            container.removeView(imageViews.get(position));

        }

        @Override
        public int getItemPosition(Object object) {
            // The default result keeps pages at their positions, which fits a fixed page list.
            return super.getItemPosition(object);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The image resource is set again each time the page is created.
            ImageView imageView = imageViews.get(position);
            imageView.setImageResource(imageIDList.get(position));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, new ViewGroup.LayoutParams(AppUtils.dipToPX(GuideActivity.this, -1), AppUtils.dipToPX(GuideActivity.this, -1)));
            return imageView;
        }
    }

}
