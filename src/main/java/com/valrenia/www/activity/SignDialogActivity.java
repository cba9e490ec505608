/*
 * Shows a title-less, bottom-anchored screen where the user writes a signature, with a live length
 * counter out of 36, and then confirms or cancels. Confirm trims the text and, if anything is
 * left, sends it to the server as a URL-encoded query parameter of a PUT request. When a response
 * arrives, the keyboard is hidden and the activity finishes with RESULT_OK and the raw text in the
 * signMessage extra. Cancel hides the keyboard and finishes without setting a result, so the
 * caller sees the default canceled result.
 */
package com.valrenia.www.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.RequestBody;

import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SignDialogActivity extends Activity {

    private EditText evPublishSign;
    private TextView tvFilterCount;
    private TextView yes,no;
    private View mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_dialog);
        // Sets the window's gravity to bottom so the dialog is placed at the bottom of the screen.
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        bindView();
    }

    private void bindView() {
        mRootView = findViewById(R.id.root);
        tvFilterCount = (TextView) findViewById(R.id.tvFilterCount);
        evPublishSign = (EditText) findViewById(R.id.evPublishSign);
        // Receives the same 36 that the counter below uses as its denominator.
        AppUtils.setEditTextInputSpace(evPublishSign, 36);
        evPublishSign.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the characters of the current text on every edit, deletions included; for
                // example, typing hello shows 5/36.
                tvFilterCount.setText(s.length()+"/36");
            }
        });
        yes = (TextView) findViewById(R.id.yes);
        no = (TextView) findViewById(R.id.no);
        yes.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String signStr = evPublishSign.getText().toString().trim();
                // Whitespace-only input trims to nothing, so it takes the toast branch instead of
                // being sent.
                if(!AppUtils.isEmpty(signStr)){
                    sendData(signStr);
                }else {
                    ToastUtil.showAtCenter(SignDialogActivity.this, "你好歹随便写点内容吧~");
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏软键盘
                if (mInputMethodManager.isActive()) {
                    mInputMethodManager.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
                }
                finish();
            }
        });
    }

    private void sendData(final String signStr) {
        //签名作为查询参数需要编码
        String encodedSign = signStr;
        try {
            // URLEncoder turns spaces into + and non-ASCII characters into percent-escaped UTF-8
            // bytes, so a b becomes a+b. If encoding throws, the raw text is used as it is.
            encodedSign = URLEncoder.encode(signStr, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        // The signature travels only in the query string, so the PUT carries an empty body.
        NetworkRequest req = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.put()
                        .requestBody(RequestBody.create(null, ""))
                        .url("https://www.signapp.example/lsj/v3/user/edit_autograph?autograph="+encodedSign))
                .build();

        req.execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors are only logged; the dialog stays open with the text intact, so the user
                // can press confirm again.
                super.onError(call, e, id);
                Log.d("Bing", "e.getMessage()==" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                Log.d("Bing", "response=="+response);
                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏软键盘
                if (mInputMethodManager.isActive()) {
                    mInputMethodManager.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
                }
                Intent intent = new Intent();
                // The extra holds the trimmed, unencoded text, not encodedSign.
                intent.putExtra("signMessage", signStr);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
