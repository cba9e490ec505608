/*
 * A wrapper that builds a bottom-aligned, full-width Dialog in its constructor, showing the given
 * content text with delete and cancel actions. It does not extend Dialog, so callers show it
 * through showDialog, which ignores calls while the dialog is visible. Delete calls the
 * OnDeleteListener and closes the dialog only when a listener is set.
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

import com.valrenia.www.R;

public class DeleteCommentDialog {

    private Context mContext;
    private Dialog dialog;
    TextView tv_content;
    TextView cancel;
    TextView delete;

    /**
     * Everything is built here, so the Context must be able to host a dialog window. The views
     * also exist before showDialog is ever called.
     */
    public DeleteCommentDialog(Context context, String content) {
        mContext = context;
        dialog = new Dialog(context, R.style.BeautyBottomDialog);
        dialog.setContentView(R.layout.delete_comment_layout);
        Window dialogWindow = dialog.getWindow();
        // MATCH_PARENT width plus BOTTOM gravity make the dialog span the lower edge of the
        // screen.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(lp);

        tv_content = (TextView)dialog.findViewById(R.id.delete_content);
        tv_content.setText(content);

        delete = (TextView)dialog.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, tapping delete neither calls anything nor closes the dialog.
                if (mOnDeleteCommentListener != null) {
                    mOnDeleteCommentListener.onDelete();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });

        cancel = (TextView)dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    OnDeleteListener mOnDeleteCommentListener;


    public void showDialog() {
        // Calling this while the dialog is visible does nothing, so repeated calls never stack a
        // second show().
        if (dialog.isShowing()) {

        } else {
            dialog.show();
        }
    }

    public void setOnDeleteCommentListener(OnDeleteListener deleteListener) {
        this.mOnDeleteCommentListener = deleteListener;
    }

    public interface OnDeleteListener {
        void onDelete();
    }
}
