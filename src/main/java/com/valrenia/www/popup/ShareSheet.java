/*
 * A bottom popup whose entries each map to one channel code. onClick translates the tapped view's
 * id, closes the sheet except for the report entry, and hands the code to the listener. wxEcology
 * and hideReport only change entry visibility, so call them before or while the sheet is shown.
 */
package com.valrenia.www.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valrenia.www.R;
import com.valrenia.www.activity.CheckLoginActivity;

/**
 * Bottom share sheet: WeChat friend, Timeline, QQ, Qzone, Weibo and report. A tap passes the
 * channel code (CheckLoginActivity.WECHAT ... INFORM) to the listener.
 */
public class ShareSheet extends PopupWindow implements View.OnClickListener {

    /**
     * Kept as fields so wxEcology and hideReport can toggle these entries later; the friend,
     * Timeline and cancel views need no field.
     */
    private View mRootView;
    private View shareQQ;
    private View shareQzone;
    private View shareWeibo;
    private View shareInform;
    private OnShareSnsClickListener onShareSnsClickListener;

    public ShareSheet(Activity activity) {
        super(activity);
        // Inflated with no parent; the popup's own width and height below set its size.
        mRootView = LayoutInflater.from(activity).inflate(R.layout.pop_share_sheet, null);
        mRootView.findViewById(R.id.share_wechat).setOnClickListener(this);
        mRootView.findViewById(R.id.share_timeline).setOnClickListener(this);
        shareQQ = mRootView.findViewById(R.id.share_qq);
        shareQQ.setOnClickListener(this);
        shareQzone = mRootView.findViewById(R.id.share_qzone);
        shareQzone.setOnClickListener(this);
        shareWeibo = mRootView.findViewById(R.id.share_weibo);
        shareWeibo.setOnClickListener(this);
        shareInform = mRootView.findViewById(R.id.share_inform);
        shareInform.setOnClickListener(this);
        mRootView.findViewById(R.id.share_cancel).setOnClickListener(this);
        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background together with outside-touchable and focusable lets a touch outside or the
        // back key dismiss the sheet.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnShareSnsClickListener(OnShareSnsClickListener onShareSnsClickListener) {
        this.onShareSnsClickListener = onShareSnsClickListener;
    }

    /**
     * WeChat-only sheet (scene 1): friend and Timeline stay, the other channels and report go.
     */
    public void wxEcology() {
        // Hides these four entries and nothing here shows QQ, Qzone or Weibo again;
        // hideReport(false) can bring back only the report entry.
        shareQQ.setVisibility(View.GONE);
        shareQzone.setVisibility(View.GONE);
        shareWeibo.setVisibility(View.GONE);
        shareInform.setVisibility(View.GONE);
    }

    /**
     * true hides the report entry; false shows it.
     */
    public void hideReport(boolean hide) {
        shareInform.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int which;
        switch (v.getId()) {
            case R.id.share_wechat:
                which = CheckLoginActivity.WECHAT;
                break;
            case R.id.share_timeline:
                which = CheckLoginActivity.TIMELINE;
                break;
            case R.id.share_qq:
                which = CheckLoginActivity.QQ;
                break;
            case R.id.share_qzone:
                which = CheckLoginActivity.QZONE;
                break;
            case R.id.share_weibo:
                which = CheckLoginActivity.WEIBO;
                break;
            case R.id.share_inform:
                which = CheckLoginActivity.INFORM;
                break;
            // Cancel and any other view only dismiss, and the listener is not told.
            default:
                dismiss();
                return;
        }
        // The sheet stays open under the report panel; that panel closes it when it is dismissed.
        if (which != CheckLoginActivity.INFORM) {
            dismiss();
        }
        // Without a listener, a tap just closes the sheet.
        if (onShareSnsClickListener != null) {
            onShareSnsClickListener.onSnsClick(which);
        }
    }

    /**
     * Receives one of the channel codes mapped in onClick.
     */
    public interface OnShareSnsClickListener {
        void onSnsClick(int which);
    }
}
