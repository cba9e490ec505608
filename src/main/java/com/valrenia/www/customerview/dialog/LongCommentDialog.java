/*
 * A bottom-sheet comment editor on BaseBottomDialog with cancel and send actions and a
 * 300-character cap. bindView wires both buttons, requests the keyboard on the next frame and
 * installs LimitTextWatcher, which enables and recolours the send button depending on whether text
 * exists. Cancel clears the field and passes the EditText to the listener without dismissing. Send
 * rejects whitespace-only input, dismisses and passes on the trimmed text. No draft is persisted.
 */
package com.valrenia.www.customerview.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.util.ToastUtil;

/**
 * 评论输入的弹框
 */
public class LongCommentDialog extends me.shaohui.bottomdialog.BaseBottomDialog implements View.OnClickListener {

    private TextView tvCommentCancel;
    private TextView tvCommentRemark;
    private EditText etCommentContent;
    private int etLocationY;
    /**
     * Used both as the LengthFilter size and as the number shown in the over-limit toast, so
     * changing it updates both.
     */
    private int commentCountLimit = 300;
    private OnCommentActionListener dialogClickedListener;

    public interface OnCommentActionListener {
        void onCancel(EditText s);

        void onRemark(String remarkContent);
    }

    public LongCommentDialog setDialogClickedListener(OnCommentActionListener listener) {
        dialogClickedListener = listener;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_comment_dialog;
    }

    @Override
    public void bindView(View v) {
        tvCommentCancel = v.findViewById(R.id.tvCommentCancel);
        tvCommentCancel.setOnClickListener(this);
        tvCommentRemark = v.findViewById(R.id.tvCommentRemark);
        tvCommentRemark.setOnClickListener(this);
        etCommentContent = v.findViewById(R.id.etCommentContent);
        // post defers the keyboard request until the view has been laid out. getActivity() is read
        // at that moment, so the dialog must still be attached to an activity.
        etCommentContent.post(new Runnable() {
            public void run() {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(etCommentContent, 0);
            }
        });
        etCommentContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(commentCountLimit)});
        etCommentContent.addTextChangedListener(new LimitTextWatcher());
    }

    @Override
    public float getDimAmount() {
        return 0.4f;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvCommentCancel:
                // With no listener set, cancel does nothing, not even clear the text.
                if (dialogClickedListener != null) {
                    // Clearing the text first triggers LimitTextWatcher, which disables and greys
                    // the send button before the listener receives the empty EditText.
                    etCommentContent.setText("");
                    dialogClickedListener.onCancel(etCommentContent);
                }
                break;
            case R.id.tvCommentRemark:
                if (TextUtils.isEmpty(etCommentContent.getText().toString().trim())) {
                    ToastUtil.showAtCenter(BaseApplication.getInstance(), "不要只输入空格嘛～");
                    return;
                }
                // Unlike CommentInputDialog, this dialog dismisses before calling the listener.
                dismiss();
                // The listener receives the trimmed text, which the check above guarantees is
                // non-empty.
                if (dialogClickedListener != null && etCommentContent.getText().length() > 0) {
                    dialogClickedListener.onRemark(etCommentContent.getText().toString().trim());
                }

                break;
        }
    }

    class LimitTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s) && s.length() > 0) {
                tvCommentRemark.setEnabled(true);
                // The enabled state is paired with a colour swap: sred when text exists, desc when
                // the field is empty.
                int color = ContextCompat.getColor(BaseApplication.getInstance(), R.color.sred);
                tvCommentRemark.setTextColor(color);
                // The LengthFilter caps the length at 300, so this toast appears whenever an edit
                // leaves exactly 300 characters.
                if (s.length() >= commentCountLimit) {
                    ToastUtil.showAtCenter(BaseApplication.getInstance(), "请输入" + commentCountLimit + "字以内的内容");
                }
            } else {
                tvCommentRemark.setEnabled(false);

                int color = ContextCompat.getColor(BaseApplication.getInstance(), R.color.desc);
                tvCommentRemark.setTextColor(color);

            }
        }
    }
}
