/*
 * Shown after a failed payment for the order whose sn arrives in the intent. Pay-again and the
 * back key both close any open ConfirmOrderActivity and open OrderDetailAlphaActivity for the same
 * sn. The my-orders button routes to the order list through JumpRouter. Every path ends with this
 * screen closing.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.util.AppManager;
import com.valrenia.www.util.JumpRouter;

public class PayFailedActivity extends CheckLoginActivity{

    private TextView tv_payAgain;
    private TextView tv_myOrder;
    private TextView ttgwm_title;
    private String sn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_failed);
        sn = getIntent().getStringExtra(OrderDetailActivity.SN);
        bindView();
    }

    private void bindView() {
        tv_payAgain= (TextView) findViewById(R.id.payAgain);
        tv_myOrder= (TextView) findViewById(R.id.myorder);
        ttgwm_title= (TextView) findViewById(R.id.ttgwm_title);
        ttgwm_title.setText("支付失败");
        // The title bar's back icon is hidden, so leaving the screen goes through the buttons or
        // onBackPressed.
        findViewById(R.id.back).setVisibility(View.GONE);

        tv_payAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing the confirm screen keeps it from reappearing when the user backs out of
                // the order detail.
                if (AppManager.getAppManager().existActivity(ConfirmOrderActivity.class)){
                    AppManager.getAppManager().finishActivity(ConfirmOrderActivity.class);
                }
                gotoOrderDetailActivity();
                finish();

            }
        });
        tv_myOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoOrderListActivity();
                finish();
            }
        });

    }

    private void gotoOrderListActivity() {
        JumpRouter.JumpPlatfrom(this,"https://url.shop.example/?jumpType=myOrderList");
    }


    @Override
    public void onBackPressed() {
        // super finishes this activity first, and the order detail screen is still started
        // afterwards.
        super.onBackPressed();
        if (AppManager.getAppManager().existActivity(ConfirmOrderActivity.class)){
            AppManager.getAppManager().finishActivity(ConfirmOrderActivity.class);
        }
        gotoOrderDetailActivity();


    }

    private void gotoOrderDetailActivity() {
        Intent intent = new Intent(this,OrderDetailAlphaActivity.class);
        // Passes the sn under OrderDetailActivity's SN key; it is null if the launching intent
        // omitted it.
        intent.putExtra(OrderDetailActivity.SN,sn);
        startActivity(intent);

    }
}
