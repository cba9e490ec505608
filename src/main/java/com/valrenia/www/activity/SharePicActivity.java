/*
 * Shows a share poster and sends its thumbnail to a WeChat chat or the WeChat timeline. Poster
 * data comes either from a JSON string extra (drawPoster) or from a server request built from the
 * DisclosureItem extra (generatePoster). Both paths set poster_thum and load poster_url into the
 * drawee view. onClick blocks sharing until poster_thum is set. After a share is started by a
 * logged-in user, shareSuc reports it using the share type, id and code kept in PrefsStore.
 */
package com.valrenia.www.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.MediaType;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.valrenia.http.HttpClient;
import com.valrenia.http.builder.PostStringBuilder;
import com.valrenia.www.R;
import com.valrenia.www.goods.DisclosureItem;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

import org.json.JSONException;

public class SharePicActivity extends CheckLoginActivity implements View.OnClickListener {

    /**
     * Intent extra key for the DisclosureItem used to request a poster.
     */
    public static final String POSTER = "poster";
    /**
     * Intent extra key for a poster JSON string that is already available, which skips the network
     * request.
     */
    public static final String POSTERIMG = "img";
    private DisclosureItem posterBean;
    private ImageView bgImage, iv_poster_cancle;
    private SimpleDraweeView posterImage;
    private String poster_thum;
    private TextView wechat, timeline;
    /**
     * Parsed from the POSTERIMG extra; a null value selects generatePoster in onCreate.
     */
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_pic);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        posterBean = (DisclosureItem) getIntent().getSerializableExtra(POSTER);
        // The extra is read as Serializable and cast to String before fastjson parses it.
        jsonObject = com.alibaba.fastjson.JSONObject.parseObject((String) getIntent().getSerializableExtra(POSTERIMG));
        initView();
        if (jsonObject == null) {
            generatePoster();
        } else {
            drawPoster();
        }
    }

    private void initView() {
        bgImage = (ImageView) findViewById(R.id.bgImage);
        iv_poster_cancle = (ImageView) findViewById(R.id.iv_poster_cancle);
        posterImage = (SimpleDraweeView) findViewById(R.id.posterImage);
        wechat = (TextView) findViewById(R.id.wechat);
        timeline = (TextView) findViewById(R.id.timeline);
        iv_poster_cancle.setOnClickListener(this);
        wechat.setOnClickListener(this);
        timeline.setOnClickListener(this);
    }

    private void generatePoster() {
        // The item's toString() output is appended directly after "?" as the request's query
        // string.
        String params = posterBean.toString();
        NetworkRequest networkRequest = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.app.example/poster/get_poster/disclosure?" + params))
                .build();

        networkRequest
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // A missing data object or missing keys throw JSONException, which shows a
                        // failure toast. poster_thum then stays unset, so onClick keeps blocking
                        // the share buttons.
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                            String poster_url = jsonObject.getJSONObject("data").getString("poster_url");
                            poster_thum = jsonObject.getJSONObject("data").getString("thum_url");
                            Uri uri = Uri.parse(poster_url);
                            posterImage.setImageURI(uri);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showAtCenter(SharePicActivity.this, "获取海报失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network errors only reach the base callback, leaving poster_thum empty
                        // and sharing blocked.
                        super.onError(call, e, id);
                    }
                });
    }

    /**
     * Reads the same data.poster_url and data.thum_url fields as generatePoster, but from the
     * fastjson object parsed in onCreate. Any exception, such as a missing data object, is only
     * logged.
     */
    private void drawPoster() {
        try {
            String poster_url = jsonObject.getJSONObject("data").getString("poster_url");
            poster_thum = jsonObject.getJSONObject("data").getString("thum_url");
            Uri uri = Uri.parse(poster_url);
            posterImage.setImageURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel always works. The share buttons wait until the thumbnail URL is known.
        if (TextUtils.isEmpty(poster_thum) && v.getId() != R.id.iv_poster_cancle) {
            ToastUtil.showAtCenter(this, "正在获取商品信息，请稍后..");
            return;
        }
        switch (v.getId()) {
            case R.id.iv_poster_cancle:
                finish();
                break;
            case R.id.wechat:
                // share_type is written first and then read back from PrefsStore for the report.
                // share_id is whatever an earlier screen stored, with "" meaning none.
                PrefsStore.putString(this, "share_type", "disclosure_picture");
                sharePic(0);
                if (PrefsStore.getmUser(this) != null) {
                    // The report is sent as soon as the share is started, not after WeChat
                    // confirms it. The image load in sharePic is still pending at that point.
                    shareSuc(PrefsStore.getString(this, "share_type", ""), PrefsStore.getString(this, "share_id", ""));
                }
                break;
            case R.id.timeline:
                PrefsStore.putString(this, "share_type", "disclosure_picture");
                sharePic(1);
                if (PrefsStore.getmUser(this) != null) {
                    shareSuc(PrefsStore.getString(this, "share_type", ""), PrefsStore.getString(this, "share_id", ""));
                }
                break;
        }
    }

    //分享成功接口
    private void shareSuc(String shareType, String shareId) {
        PostStringBuilder builder;
        String shareCode = PrefsStore.getString(this, "share_code", "");
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        // An empty shareId leaves entity_id out of the body. Otherwise both branches send type and
        // share_code as a JSON POST.
        if (!"".equals(shareId)) {
            jsonObject.put("type", shareType);
            jsonObject.put("entity_id", shareId);
            jsonObject.put("share_code", shareCode);
            builder = HttpClient.postString()
                    .content(jsonObject.toString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"));

        } else {
            jsonObject.put("type", shareType);
            jsonObject.put("share_code", shareCode);
            builder = HttpClient.postString()
                    .content(jsonObject.toString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"));
        }
        NetworkRequest networkRequest = new NetworkRequest.RequestBuilder()
                .configDefault(builder.url("https://www.app.example/lsj/v1/union/share_inc"))
                .build();
        networkRequest
                .execute(new AuthAwareCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);

                    }
                });
    }

    //分享图片微信
    public void sharePic(int code) {
        // Glide loads the thumbnail asynchronously. The WeChat request is built only in
        // onResourceReady, so nothing is sent if the load fails.
        Glide.with(this).asBitmap().load(poster_thum).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                WXImageObject imgObj = new WXImageObject(bitmap);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                // code 0 sends to a chat session; any other value posts to the timeline.
                if (code == 0) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                api.sendReq(req);
            }
        });
    }

}
