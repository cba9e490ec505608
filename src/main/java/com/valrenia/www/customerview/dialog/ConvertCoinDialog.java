/*
 * Confirms an exchange for the item identified by did. Pressing confirm posts a request carrying
 * did as a query parameter and closes the dialog at once. The asynchronous callback then opens
 * ThirdWebViewActivity with the URL from the response, or shows ConvertErrorDialog or
 * ConvertCoinFailDialog on failure. These follow-up screens use the stored context because this
 * dialog is already gone.
 */
package com.valrenia.www.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.activity.x5webview.ThirdWebViewActivity;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertCoinDialog extends Dialog {

    /**
     * Sent as the did query parameter of the exchange request.
     */
    String did;
    /**
     * Kept for the callbacks, which start an activity and show follow-up dialogs after this dialog
     * has been dismissed.
     */
    Context context;

    public ConvertCoinDialog(Context context,String did) {
        super(context, R.style.MyDialog);
        this.context=context;
        this.did=did;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convert_coin_dialog);
        initView();
    }

    private void initView() {
        TextView confirm = (TextView)findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs asynchronously, so dismiss runs before any response or error
                // arrives.
                convertTlj(did);
                dismiss();
            }
        });

    }
    public void convertTlj(String did) {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.post().url("https://www.backend.example/lsj/v3/goods_tlj/exchange?did="+did))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // The error is sorted by its text. If the exception's string form contains
                        // "400", ConvertErrorDialog is shown. Otherwise ConvertCoinFailDialog is
                        // shown, which offers customer support.
                        if (!e.toString().contains("400")){
                            new ConvertCoinFailDialog(context).show();
                        }else{
                            new ConvertErrorDialog(context).show();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The "result" field is opened as a web page in ThirdWebViewActivity.
                            // A response without it shows ConvertCoinFailDialog.
                            String result = jsonObject.getString("result");
                            Intent intent = new Intent(context, ThirdWebViewActivity.class);
                            intent.putExtra("weburl",result);
                            context.startActivity(intent);
                            dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new ConvertCoinFailDialog(context).show();
                        }
                    }
                });

    }
}
