/*
 * Screen titled with the coin-detail text whose views are injected by ButterKnife; the back button
 * finishes it. initView only sets the title and fills a local list with the seven strings "0" to
 * "6".
 */
package com.valrenia.www.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valrenia.www.R;
import com.valrenia.www.customerview.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class GoldIconsDetailActivity extends CheckLoginActivity {


    /**
     * The fields are package-visible so the generated binding class can assign them directly.
     */
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.ttgwm_title)
    TextView ttgwmTitle;
    @BindView(R.id.share)
    ImageView share;
    @BindView(R.id.ttgwm_right)
    TextView ttgwmRight;
    @BindView(R.id.sv_gold_icon_detail)
    ListViewForScrollView svGoldIconDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_icons_detail);
        // Binding must follow setContentView, because the required views are looked up in the
        // window's decor view and a missing one makes the lookup throw.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        ttgwmTitle.setText("金币明细");
        List<String> datas = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            String str = "" + i;
            datas.add(str);
        }
    }

    @OnClick(R.id.back)
    void goBack() {
        finish();
    }

}
