/*
 * Turns clipboard text into a goods lookup and shows one of four dialogs depending on the answer.
 * showDialog reads and trims the clipboard, skips text that PrefsStore already records under the
 * key dialog_title, and passes the rest to showTklGoodsDialog. A result with a short URL opens
 * TaoGoodsDialog, a result with only a search title triggers getData and then TitleGoodsDialog,
 * and other results open one of the two no-goods dialogs. The dialog fields hold the last instance
 * of each kind so that a newer request can dismiss it before showing its own.
 */
package com.valrenia.www.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.valrenia.http.HttpClient;
import com.valrenia.www.customerview.dialog.TaoGoodsDialog;
import com.valrenia.www.customerview.dialog.TaoNoClipBoardGoodsDialog;
import com.valrenia.www.customerview.dialog.TaoNoGoodsDialog;
import com.valrenia.www.customerview.dialog.TitleGoodsDialog;
import com.valrenia.www.model.TaoGoodsResult;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;

import java.net.URLEncoder;

import okhttp3.Call;

public class TaoGoodsDialogManager {

    TitleGoodsDialog titleGoodsDialog;
    TaoGoodsDialog taoGoodsDialog;
    TaoNoGoodsDialog taoNoGoodsDialog;
    TaoNoClipBoardGoodsDialog taoNoClipBoardGoodsDialog;
    /**
     * Static, so every manager shares it; the getData callbacks set it true on a response and
     * false on an error.
     */
    static boolean isTitle;

    //显示dialog
    public void showDialog(Context context){
        try {
            String history_text = "";
            // The clipboard is read twice; a missing or empty clip leaves history_text empty and
            // no request is made.
            if(!TextUtils.isEmpty(ClipboardUtil.getClipboard(ClipboardUtil.getInstance(context)))){
                String clipboard = ClipboardUtil.getClipboard(ClipboardUtil.getInstance(context));
                history_text = clipboard.trim();
            }

            // Text that PrefsStore reports as already recorded returns early, before any request.
            if(PrefsStore.isHistoryTitle(context,"dialog_title",history_text)){
                return;
            }

            if(!TextUtils.isEmpty(history_text)){
                showTklGoodsDialog(context,history_text);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //显示通过tkl返回的dialog
    public void showTklGoodsDialog(Context context,String paramsString){
        // The clipboard text is URL-encoded into the keyword query parameter; URLEncoder.encode
        // without a charset uses the platform default encoding.
        String params = "https://www.goods-api.example/lsj/v3/tao_goods/by_tkl_url?keyword=" + URLEncoder.encode(paramsString);
        new NetworkRequest
                .RequestBuilder()
                .configDefault(HttpClient.get().url(params))
                .build()
                .execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // The text is recorded under dialog_title as soon as any response arrives, before
                // parsing.
                PrefsStore.save(context, "dialog_title", paramsString);
                if(!TextUtils.isEmpty(response)){
                    TaoGoodsResult taoGoodsResult = JSON.parseObject(response,TaoGoodsResult.class);
                    // A non-empty short URL wins: any showing title or goods dialog is closed, and
                    // a fresh TaoGoodsDialog opens that cannot be dismissed by touching outside
                    // it.
                    if(taoGoodsResult!=null && !TextUtils.isEmpty(taoGoodsResult.getShort_url())){

                        if (titleGoodsDialog != null && titleGoodsDialog.isShowing()){
                            titleGoodsDialog.dismiss();
                        }
                        if(taoGoodsDialog!=null && taoGoodsDialog.isShowing()){
                            taoGoodsDialog.dismiss();
                        }
                        taoGoodsDialog = new TaoGoodsDialog(context,taoGoodsResult);
                        taoGoodsDialog.setCanceledOnTouchOutside(false);
                        taoGoodsDialog.show();

                        if(!PrefsStore.isHistoryTitle(context, "dialog_title", paramsString)){
                            PrefsStore.save(context,"dialog_title",paramsString);
                        }
                    }else if(taoGoodsResult!=null && !TextUtils.isEmpty(taoGoodsResult.getSearch_title())){
                        getData(context,taoGoodsResult.getSearch_title());
                    }else{
                        if (titleGoodsDialog != null){
                            titleGoodsDialog.dismiss();
                        }
                        if(taoNoGoodsDialog!=null && taoNoGoodsDialog.isShowing()){
                            taoNoGoodsDialog.dismiss();
                        }
                        // A null result or type 1 opens TaoNoGoodsDialog; any other type opens
                        // TaoNoClipBoardGoodsDialog.
                        if(taoGoodsResult==null || taoGoodsResult.getType()==1){
                            taoNoGoodsDialog = new TaoNoGoodsDialog(context,paramsString);
                            taoNoGoodsDialog.show();
                            if(!PrefsStore.isHistoryTitle(context, "dialog_title", paramsString)){
                                PrefsStore.save(context,"dialog_title",paramsString);
                            }
                        }else{
                            if(taoNoClipBoardGoodsDialog!=null && taoNoClipBoardGoodsDialog.isShowing()){
                                taoNoClipBoardGoodsDialog.dismiss();
                            }
                            taoNoClipBoardGoodsDialog = new TaoNoClipBoardGoodsDialog(context,paramsString);
                            taoNoClipBoardGoodsDialog.setCanceledOnTouchOutside(false);
                            taoNoClipBoardGoodsDialog.show();
                        }

                    }

                }else{
                    // An empty response body is handled like a null result and opens
                    // TaoNoGoodsDialog.
                    if (titleGoodsDialog != null){
                        titleGoodsDialog.dismiss();
                    }
                    if(taoNoGoodsDialog!=null && taoNoGoodsDialog.isShowing()){
                        taoNoGoodsDialog.dismiss();
                    }

                    taoNoGoodsDialog = new TaoNoGoodsDialog(context,paramsString);
                    taoNoGoodsDialog.show();
                    if(!PrefsStore.isHistoryTitle(context, "dialog_title", paramsString)){
                        PrefsStore.save(context,"dialog_title",paramsString);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }
        });
    }

    //显示通过标题搜索返回的dialog
    public void showTitleGoodsDialog(final Context context, final String title){
        // A null context returns before any dialog is touched.
        if(context ==  null){
            return;
        }
        // Closes the goods and no-goods dialogs unconditionally, and the title dialog only when it
        // is showing, before the new title dialog is built.
        if(taoGoodsDialog!=null)
            taoGoodsDialog.dismiss();
        if(taoNoGoodsDialog!=null){
            taoNoGoodsDialog.dismiss();
        }
        if(titleGoodsDialog != null && titleGoodsDialog.isShowing()){
            titleGoodsDialog.dismiss();
        }

        titleGoodsDialog = new TitleGoodsDialog(context,title);
        titleGoodsDialog.setCanceledOnTouchOutside(false);

        if(titleGoodsDialog != null && !titleGoodsDialog.isShowing()){
            titleGoodsDialog.show();
            // The title is recorded under dialog_title when the dialog opens, unless it is already
            // present.
            if(!PrefsStore.isHistoryTitle(context, "dialog_title", title)){
                PrefsStore.save(context,"dialog_title",title);
            }
        }
        // Cancelling, for example with the back key, calls saveTitle on whichever title dialog the
        // field holds at that moment.
        titleGoodsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                titleGoodsDialog.saveTitle();
            }});
    }

    //标题获取商品
    public boolean getData(final Context context, final String content){
        // Searches by title with page_mark fixed at 1.
        new NetworkRequest
                .RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.goods-api.example/lsj/v3/tao_goods/by_title?title=" + URLEncoder.encode(content) + "&page_mark=1"))
                .build()
                .execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                // The response body is not read: any response opens the title dialog with the
                // search text itself.
                super.onResponse(response, id);

                isTitle = true;
                showTitleGoodsDialog(context,content);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                isTitle = false;
            }
        });
        return isTitle;
    }
}
