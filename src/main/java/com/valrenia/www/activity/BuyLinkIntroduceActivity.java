package com.valrenia.www.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.R;

/**
 * Help page on how to copy a goods link from a shopping app, opened from the publish screens. The
 * steps are static text in the layout.
 */
public class BuyLinkIntroduceActivity extends CheckLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_link_introduce);
        TextView title = (TextView) findViewById(R.id.ttgwm_title);
        title.setText("如何获取购买链接");
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
