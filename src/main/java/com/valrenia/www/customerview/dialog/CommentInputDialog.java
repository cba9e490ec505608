/*
 * A bottom-sheet comment editor built on BaseBottomDialog. bindView wires the send button, caps
 * input at commentCountLimit characters, opens the keyboard after a short delay and restores any
 * draft saved in preferences under "comment_content". CommentTextWatcher enables the send button
 * only while text exists, and it writes every non-empty edit back to that preference so the draft
 * outlives the dialog. Sending trims the text, hands it to the OnRemarkListener and dismisses.
 */
package com.valrenia.www.customerview.dialog;

import android.content.Context;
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
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

/**
 * 评论输入的弹框
 */
public class CommentInputDialog extends me.shaohui.bottomdialog.BaseBottomDialog implements View.OnClickListener{

    private TextView tvCommentRemark;
    private EditText etCommentContent;
    /**
     * Also the size of the LengthFilter. The watcher warns once the length reaches this value, so
     * typing the 140th character triggers the toast.
     */
    private int commentCountLimit=140;
    private CommentInputDialog.OnRemarkListener dialogClickedListener;

    public interface OnRemarkListener {
        void onRemark(String remarkContent);
    }

    public CommentInputDialog setDialogClickedListener(CommentInputDialog.OnRemarkListener listener) {
        dialogClickedListener=listener;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.new_layout_comment_dialog;
    }

    @Override
    public void bindView(View v) {
        tvCommentRemark =  v.findViewById(R.id.send_comment);
        tvCommentRemark.setOnClickListener(this);
        etCommentContent =  v.findViewById(R.id.et_all_comment_input);
        // The 200 ms delay lets the bottom dialog attach the EditText to its window before the
        // keyboard is requested.
        etCommentContent.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputMethodManager =
                        (InputMethodManager)etCommentContent.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                if( inputMethodManager != null){
                    inputMethodManager.showSoftInput(etCommentContent, 0);
                }
            }
        },200);
        // The filter is installed before the draft is inserted, so a stored draft longer than the
        // limit is cut to 140 characters.
        etCommentContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(commentCountLimit)});
        etCommentContent.addTextChangedListener(new CommentTextWatcher());
        // The watcher is already attached, so inserting the draft fires CommentTextWatcher. That
        // enables the send button and stores the same value back.
        if (!TextUtils.isEmpty(PrefsStore.getString(BaseApplication.getInstance(), "comment_content", ""))) {
            etCommentContent.getEditableText().insert(0,PrefsStore.getString(BaseApplication.getInstance(), "comment_content", ""));
        }
    }

    @Override
    public float getDimAmount() {
        return 0.4f;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.send_comment:
                // Whitespace-only input shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(etCommentContent.getText().toString().trim())){
                    ToastUtil.showAtCenter(BaseApplication.getInstance(),"不要只输入空格嘛～");
                    return;
                }

                // The listener receives the trimmed text. The dialog closes whether or not a
                // listener is set.
                if (dialogClickedListener !=null && etCommentContent.getText().length()>0) {
                    dialogClickedListener.onRemark(etCommentContent.getText().toString().trim());
                }
                dismiss();
                break;
        }
    }

    class CommentTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only non-empty text is saved. Emptying the field disables the button but leaves the
            // last saved draft in preferences.
            if (!TextUtils.isEmpty(s) && s.length()>0){
                tvCommentRemark.setEnabled(true);
                // The LengthFilter stops the length from exceeding the limit, so this fires
                // exactly when the text is 140 characters long.
                if (s.length()>=commentCountLimit){
                    ToastUtil.showAtCenter(BaseApplication.getInstance(),"评论内容不能多于140个字");
                }
                PrefsStore.putString(BaseApplication.getInstance(), "comment_content", s.toString());
            }else {
                tvCommentRemark.setEnabled(false);

            }
        }
    }
}
