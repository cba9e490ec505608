/*
 * Shows a bottom-styled dialog with two text actions. One action simply dismisses it. The other
 * forwards the tap to a listener registered through setOnCancelNoticeListener. The listener is
 * read only at click time, so it can be set before or after show().
 */
package com.valrenia.www.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;

public class CancelNoticeDialog extends Dialog {

    TextView cancel_dialog;
    TextView cancel_notice;

    public CancelNoticeDialog(Context context) {
        super(context, R.style.BeautyBottomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancel_senond_kill);
        initView();
    }

    private void initView() {
        cancel_dialog = (TextView)findViewById(R.id.cancel_dialog);
        cancel_notice = (TextView)findViewById(R.id.cancel_notice);

        cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cancel_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the notice option does not dismiss the dialog, so the listener must
                // close it if that is wanted. With no listener set, the tap does nothing.
                if (onCancelNoticeListener != null)
                    onCancelNoticeListener.onCancel();
            }
        });
    }

    /**
     * Null until setOnCancelNoticeListener is called.
     */
    CancelNoticeListener onCancelNoticeListener;

    public void setOnCancelNoticeListener(CancelNoticeListener onCancelNoticeListener) {
        this.onCancelNoticeListener = onCancelNoticeListener;
    }

    public interface CancelNoticeListener{
        void onCancel();
    }
}
