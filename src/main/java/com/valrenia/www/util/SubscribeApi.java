package com.valrenia.www.util;

import com.alibaba.fastjson.JSONObject;
import com.valrenia.http.HttpClient;
import com.valrenia.http.builder.PostStringBuilder;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.share.ProductDetail;

import okhttp3.MediaType;

/**
 * Subscribing to and unsubscribing from a goods tag on the detail screen, through the favorite
 * endpoints (POST /lsj/v3/favorite answers {"id": favorite id, "is_follow": ...}; DELETE
 * /lsj/v3/favorite?id= answers {"result": "OK"}).
 */
public class SubscribeApi {

    /**
     * Sends {"eid": tag eid, "did": goods id, "e_type": tag type}. The callback gets the raw
     * response.
     */
    public static void subscribeTag(String did, ProductDetail.TagGroup.Tag tag, AuthAwareCallback callback) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("eid", tag.getEid());
        jsonObject.put("did", did);
        jsonObject.put("e_type", String.valueOf(tag.getE_type()));
        PostStringBuilder builder = HttpClient.postString()
                .url("https://www.shop.example/lsj/v3/favorite")
                .content(jsonObject.toString());
        builder.mediaType(MediaType.parse("application/json"));
        new NetworkRequest.RequestBuilder()
                .configDefault(builder)
                .build()
                .execute(callback);
    }

    /**
     * @param tagId the favorite id returned by subscribeTag (or carried by the tag)
     */
    public static void unsubscribeTag(String tagId, AuthAwareCallback callback) {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.delete().url("https://www.shop.example/lsj/v3/favorite?id=" + tagId))
                .build()
                .execute(callback);
    }
}
