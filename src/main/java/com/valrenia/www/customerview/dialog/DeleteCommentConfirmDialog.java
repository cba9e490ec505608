/*
 * Asks the user to confirm deleting a comment. Cancel dismisses. Confirm calls the
 * OnDeleteListener, if one is set, and then dismisses either way. The listener is read at click
 * time, so it may be set before or after show().
 */
package com.valrenia.www.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.www.R;

/**
 * 询问用户是否要删除评论的弹框
 */

public class DeleteCommentConfirmDialog extends Dialog {

    TextView dialog_confirm;
    TextView dialog_cancel;

    public DeleteCommentConfirmDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_delete_comment_dialog_layout);
        initView();
    }

    private void initView() {
        dialog_cancel = (TextView)findViewById(R.id.dialog_cancel);
        dialog_confirm = (TextView)findViewById(R.id.dialog_confirm);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the dialog is still showing while the
                // listener starts the delete.
                if (onConfirmDeleteCommentListener !=null){
                    onConfirmDeleteCommentListener.onDelete();
                }
                dismiss();
            }
        });
    }

    /**
     * Null until setOnConfirmDeleteCommentListener is called. Until then, confirm only closes the
     * dialog.
     */
    OnDeleteListener onConfirmDeleteCommentListener;
    public void setOnConfirmDeleteCommentListener(OnDeleteListener onDeleteListener){
        onConfirmDeleteCommentListener=onDeleteListener;
    }

    public interface OnDeleteListener{
        void onDelete();
    }
}
