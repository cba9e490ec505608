/*
 * Shows an image-editing screen that receives a list of image URLs in its launching intent and
 * passes them on unchanged to SimplePublishActivity when the right-hand title action is tapped.
 * The back icon only closes the screen. bindViews reads the intent extra and wires both title
 * controls to onClick, which picks the action by view id. A missing extra becomes an empty list,
 * so the forward step always sends a non-null list.
 */
package com.valrenia.www.activity.materialpublish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.activity.CheckLoginActivity;
import com.valrenia.www.photo.HandleImageBean;

import java.util.ArrayList;

public class HandleImageActivity extends CheckLoginActivity implements View.OnClickListener {
    private ImageView back;
    TextView ttgwm_right;


    private ArrayList<String> handleImageUrls;
    public static final String HANDLE_IMAGE_URLS = "HANDLE_IMAGE_URLS";
    public static final String HANDLE_IMAGE_MODE = "HANDLE_IMAGE_MODE";
    public static final int HANDLE_IMAGE_MODE_ADD = 1;
    HandleImageBean[] handleImageBeenList;

    private int currentHandleMode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_image);
        bindViews();
    }

    private void bindViews() {
        View view = findViewById(R.id.container_title);
        ((TextView)view.findViewById(R.id.ttgwm_title)).setText("编辑图片");
        back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(this);

        ttgwm_right = (TextView) view.findViewById(R.id.ttgwm_right);
        ttgwm_right.setVisibility(View.VISIBLE);
        ttgwm_right.setText("继续");
        ttgwm_right.setTextColor(getResources().getColor(R.color.tt_red));
        ttgwm_right.setOnClickListener(this);
        // The URL list is read here rather than in onCreate, so it is ready before any click on
        // the title actions can reach goToPhotoPublish.
        handleImageUrls = getIntent().getStringArrayListExtra(HANDLE_IMAGE_URLS);
        if (handleImageUrls == null) {
            handleImageUrls = new ArrayList<>();
        }
        // One slot per received URL, each starting as null; an absent extra gives a zero-length
        // array.
        handleImageBeenList = new HandleImageBean[handleImageUrls.size()];
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ttgwm_right:
                goToPhotoPublish();
                break;
        }
    }

    private void goToPhotoPublish() {
        Intent intent=new Intent(this,SimplePublishActivity.class);
        // The URLs are forwarded exactly as received, under the key the publish screen reads.
        intent.putStringArrayListExtra(SimplePublishActivity.PUBLISH_IMAGE_INFOSS, handleImageUrls);
        startActivity(intent);
    }

}
