package com.valrenia.www.customerview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;

/**
 * Tells the user that the flash-sale reminder is on and how long it is until the sale starts.
 * remainTime is in milliseconds, as CountdownView.getRemainTime() gives it.
 */
public class SecondKillNoticeDialog extends Dialog {

    private long remainTime;

    public SecondKillNoticeDialog(Activity activity, long remainTime) {
        super(activity, R.style.MyDialog);
        this.remainTime = remainTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_kill_notice_dialog);
        TextView tvRemainTime = (TextView) findViewById(R.id.tv_remain_time);
        tvRemainTime.setText("距开抢还有" + formatRemainTime(remainTime));
        TextView confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * For example 93784000 ms gives "1天2小时3分"; under a minute gives "0分".
     */
    private String formatRemainTime(long millis) {
        long minutes = millis / 60000;
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        sb.append(minutes % 60).append("分");
        return sb.toString();
    }
}
