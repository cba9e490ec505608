/*
 * Builds a bottom-sheet Dialog around the report layout entirely in the constructor and wraps it
 * rather than extending Dialog. showDialog() displays it. The report button dismisses the sheet
 * and posts the comment id as JSON. When the response arrives, a ZanNoticeDialog is shown on the
 * same context.
 */
package com.valrenia.www.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;

import okhttp3.MediaType;

/**
 * Bottom sheet offered on someone else's comment: shows the comment and reports it. Built in full
 * in the constructor, like DeleteCommentDialog; the callers have already checked the login.
 */
public class ReportCommentDialog {

    private Context mContext;
    private Dialog dialog;
    /**
     * Sent as the value of "cid" in the report request.
     */
    private int commentId;
    TextView tv_content;
    TextView cancel;
    TextView report;

    /**
     * Views are looked up and listeners set here, so one instance can be shown repeatedly without
     * rebuilding.
     */
    public ReportCommentDialog(Context context, String content, int commentId) {
        mContext = context;
        this.commentId = commentId;
        dialog = new Dialog(context, R.style.BeautyBottomDialog);
        dialog.setContentView(R.layout.report_comment_layout);
        Window dialogWindow = dialog.getWindow();
        // Full width, pinned to the bottom of the screen.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);

        tv_content = (TextView) dialog.findViewById(R.id.report_content);
        tv_content.setText(content);

        report = (TextView) dialog.findViewById(R.id.report);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before the request, so it is gone whatever the network outcome.
                dialog.dismiss();
                reportComment();
            }
        });

        cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void showDialog() {
        // Avoids a second show() while the sheet is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Sends {"cid": id}, the same key the like call uses for a comment.
     */
    private void reportComment() {
        JSONObject root = new JSONObject();
        root.put("cid", commentId);
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.postString()
                        .mediaType(MediaType.parse("application/json"))
                        .content(root.toString())
                        .url("https://www.app.example/lsj/v3/comment/report"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // Lets AuthAwareCallback run its handling first. The notice is then shown
                        // without reading the response body.
                        super.onResponse(response, id);
                        ZanNoticeDialog notice = new ZanNoticeDialog(mContext, "举报成功～");
                        notice.setCanceledOnTouchOutside(false);
                        notice.show();
                    }
                });
    }
}
