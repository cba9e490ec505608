/*
 * Reports user actions to analytics services. Each static trace method builds a string map of
 * event properties, sends it to Umeng through MobclickAgent.onEvent, then sends it to Alibaba's
 * MAN tracker through uploadInfo. traceRegisterEvent also logs to GDTAction. commonParams adds the
 * shared userid, device_id and share_code fields, reading the stored user and share code from
 * PrefsStore and the device identifier from getUniqueID. The static CheckLoginActivity.track_info
 * field carries attribution across screens: home, search, list and popup click methods write it,
 * and later goods-detail, buy and order methods read it, so those later events report whatever
 * value the last writing click stored.
 */
package com.valrenia.www.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.qq.gdt.action.GDTAction;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.model.AssociateWord;
import com.valrenia.www.model.Goods;
import com.valrenia.www.model.TimedGoodsPage;
import com.valrenia.www.model.UserInfo;
import com.valrenia.www.model.coupon.OrderDetailBean;
import com.valrenia.www.home.GoodsDetail;
import com.valrenia.www.home.HomeData;
import com.valrenia.www.share.ProductDetail;
import com.valrenia.www.activity.CheckLoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    /** type 0 goes to Umeng only; any other type goes to the app's own analytics channel. */
    public void traceEvent(int type, Context context, String eventName, Map<String, String> params, String track_info) {
        if (type == 0) {
            // params is handed to Umeng as the caller built it; no common fields are added in this
            // branch.
            MobclickAgent.onEvent(context, eventName, params);
        } else {
            try {
                // The caller's own map is mutated here, so after the call it still holds
                // button_click and track_info. The event name travels as a property because
                // sendAnalyticsMessage takes no separate name argument.
                params.put("button_click", eventName);
                params.put("track_info", track_info);
                // This branch bypasses uploadInfo and sends through the application with the last
                // two page titles from PrefsStore.
                BaseApplication.getInstance().sendAnalyticsMessage(context.getPackageName(), params, PrefsStore.getLastTwoPage());
            } catch (Exception e) {
                // Any exception from the puts or the send is caught and printed here, so a failed
                // report never reaches the caller.
                e.printStackTrace();
            }
        }
    }

    /**
     * The event name comes from the custom_event key of params, and the same map goes to both
     * channels, including any track_info.
     */
    public static void traceFlutterEvent(Context context, Map<String, String> params) {
        // The shared track_info is overwritten on every call, even with null when params has no
        // track_info key. The click methods below write it only for non-empty values.
        CheckLoginActivity.track_info = params.get("track_info");
        // putAll runs after the caller's values are in, so commonParams' userid, device_id and
        // share_code replace any same-named keys sent from Flutter.
        params.putAll(commonParams(context));
        MobclickAgent.onEvent(context, params.get("custom_event"), params);
        uploadInfo(context, params.get("custom_event"), params);
    }

    public static void traceHomeIconEvent(Context context, HomeData.HeadBarItem headBarItem, int idx) {
        Map<String, String> map = new HashMap<>();
        map.putAll(commonParams(context));
        map.put("icon_id", idx + "");
        MobclickAgent.onEvent(context, "home_icon_click", map);
        // track_info is added only after the Umeng call and only when non-empty. It then also
        // becomes the shared attribution value that later goods and order events read.
        if (!TextUtils.isEmpty(headBarItem.track_info)) {
            CheckLoginActivity.track_info = headBarItem.track_info;
            map.put("track_info", headBarItem.track_info);
        }
        uploadInfo(context, "home_icon_click", map);
    }

    public static void traceHomeIconEvent(Context context, HomeData.HeadBarAltItem headBarItem, int idx) {
        Map<String, String> map = new HashMap<>();
        map.putAll(commonParams(context));
        // Alt-row items are offset by 3, so an alt item at idx 0 reports icon_id "3" and idx 2
        // reports "5".
        map.put("icon_id", (idx + 3) + "");
        MobclickAgent.onEvent(context, "home_icon_click", map);
        if (!TextUtils.isEmpty(headBarItem.track_info)) {
            CheckLoginActivity.track_info = headBarItem.track_info;
            map.put("track_info", headBarItem.track_info);
        }
        uploadInfo(context, "home_icon_click", map);
    }

    public static void traceHomeRankEvent(Context context, HomeData.RankGoods item, int idx) {
        Map<String, String> map = new HashMap<>();
        map.putAll(commonParams(context));
        map.put("rank_id", item.eid + "");
        map.put("rank_index", idx + "");
        MobclickAgent.onEvent(context, "home_rank_click", map);
        if (!TextUtils.isEmpty(item.track_info)) {
            CheckLoginActivity.track_info = item.track_info;
            map.put("track_info", item.track_info);
        }
        uploadInfo(context, "home_rank_click", map);
    }

    public static void traceHomeSigninEvent(Context context) {
        // commonParams is called twice, so Umeng and MAN each receive their own fresh map rather
        // than one shared instance.
        MobclickAgent.onEvent(context, "home_signin_bar_click", commonParams(context));
        uploadInfo(context, "home_signin_bar_click", commonParams(context));
    }

    public static void traceHomeFloatEvent(Context context, String link, String track_info) {
        Map<String, String> map = new HashMap<>();
        // jump_url goes in before commonParams, and their keys differ, so putAll does not
        // overwrite it.
        map.put("jump_url", link);
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "home_float_click", map);
        // Unlike the popup method, track_info is added even when null or empty, and the shared
        // CheckLoginActivity.track_info is left unchanged.
        map.put("track_info", track_info);
        uploadInfo(context, "home_float_click", map);
    }

    public static void traceHomePopupEvent(Context context, String link, String track_info) {
        Map<String, String> map = new HashMap<>();
        map.put("jump_url", link);
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "home_popup_click", map);
        if (!TextUtils.isEmpty(track_info)) {
            CheckLoginActivity.track_info = track_info;
            map.put("track_info", track_info);
        }
        uploadInfo(context, "home_popup_click", map);
    }

    public static void traceMySubscribeEvent(Context context, Goods goods) {
        Map<String, String> map = new HashMap<>();
        // Subscription properties come straight from goods. The shared track_info is not updated
        // here, though goods.track_info is still added for the MAN upload.
        map.put("eid", goods.id);
        map.put("e_type", goods.type + "");
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "sub_subscribe_click", map);
        map.put("track_info", goods.track_info);
        uploadInfo(context, "sub_subscribe_click", map);
    }

    public static void traceMyUnSubscribeEvent(Context context, Goods goods) {
        Map<String, String> map = new HashMap<>();
        map.put("fav_id", goods.id);
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "sub_unsubscribe_click", map);
        map.put("track_info", goods.track_info);
        uploadInfo(context, "sub_unsubscribe_click", map);
    }

    public static void traceBuySelfEvent(Context context, ProductDetail detail) {
        // Returns before building any map when the detail or its disclosure is missing, so nothing
        // is sent to either channel.
        if (detail == null || detail.getDisclosure() == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("goods_id", detail.getDisclosure().getId() + "");
        map.put("goods_name", detail.getDisclosure().getTitle());
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "goods_buy_self_click", map);
        // track_info here does not come from detail but from the shared static field, that is, the
        // value left by the most recent click method that wrote it.
        map.put("track_info", CheckLoginActivity.track_info);
        uploadInfo(context, "goods_buy_self_click", map);
    }

    public static void traceBuyEvent(Context context, ProductDetail.ProductInfo detail) {
        Map<String, String> map = new HashMap<>();
        // detail must be non-null, since there is no guard here as there is in traceBuySelfEvent.
        map.put("goods_id", detail.getId() + "");
        map.put("goods_name", detail.getTitle());
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "goods_buy_click", map);
        map.put("track_info", CheckLoginActivity.track_info);
        uploadInfo(context, "goods_buy_click", map);
    }

    public static void traceGoodsShareEvent(Context context, ProductDetail.ProductInfo detail) {
        // The share events carry only goods id, title and common fields; no track_info is attached
        // on either channel.
        Map<String, String> map = new HashMap<>();
        map.put("goods_id", detail.getId() + "");
        map.put("goods_name", detail.getTitle());
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "goods_share_click", map);
        uploadInfo(context, "goods_share_click", map);
    }

    public static void traceGoodsWeChatShareEvent(Context context, ProductDetail.ProductInfo detail) {
        Map<String, String> map = new HashMap<>();
        // Same payload as traceGoodsShareEvent; only the event name tells the share target apart.
        map.put("goods_id", detail.getId() + "");
        map.put("goods_name", detail.getTitle());
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "wechat_goods_share_click", map);
        uploadInfo(context, "wechat_goods_share_click", map);
    }

    public static void traceGoodsTimeLinesShareEvent(Context context, ProductDetail.ProductInfo detail) {
        Map<String, String> map = new HashMap<>();
        // Same payload as the other share events, under the timeline event name.
        map.put("goods_id", detail.getId() + "");
        map.put("goods_name", detail.getTitle());
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "timeline_goods_share_click", map);
        uploadInfo(context, "timeline_goods_share_click", map);
    }

    public static void traceGoodsPicShareEvent(Context context, ProductDetail.ProductInfo detail) {
        Map<String, String> map = new HashMap<>();
        // Same payload as the other share events, under the picture-and-text event name.
        map.put("goods_id", detail.getId() + "");
        map.put("goods_name", detail.getTitle());
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "pic_word_goods_share_click", map);
        uploadInfo(context, "pic_word_goods_share_click", map);
    }

    public static void traceGoodsSubscribeEvent(Context context, String did, ProductDetail.TagGroup.Tag eid) {
        Map<String, String> map = new HashMap<>();
        // The eid parameter is a tag object, not an id: its getEid and getE_type values become the
        // eid and e_type properties, next to the goods did.
        map.put("did", did);
        map.put("eid", eid.getEid() + "");
        map.put("e_type", eid.getE_type() + "");
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "goods_subscribe_click", map);
        uploadInfo(context, "goods_subscribe_click", map);
    }

    public static void traceGoodsSubscribeEvent(Context context, String favId) {
        Map<String, String> map = new HashMap<>();
        // This overload sends only fav_id and adds no commonParams, so neither channel receives
        // userid, device_id or share_code.
        map.put("fav_id", favId);
        MobclickAgent.onEvent(context, "goods_unsubscribe_click", map);
        uploadInfo(context, "goods_unsubscribe_click", map);
    }

    public static void traceGoodsCardEvent(Context context, ProductDetail detail) {
        Map<String, String> map = new HashMap<>();
        // getDisclosure() is dereferenced without a check, so detail must carry a disclosure.
        map.put("goods_id", detail.getDisclosure().getId() + "");
        map.put("goods_name", detail.getDisclosure().getTitle());
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "goods_share_card_click", map);
        uploadInfo(context, "goods_share_card_click", map);
    }

    public static void traceGoodsConfirmEvent(Context context, ProductDetail detail) {
        Map<String, String> map = new HashMap<>();
        map.put("goods_id", detail.getDisclosure().getId() + "");
        map.put("goods_name", detail.getDisclosure().getTitle());
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "goods_buy_confirm_click", map);
        map.put("track_info", CheckLoginActivity.track_info);
        uploadInfo(context, "goods_buy_confirm_click", map);
    }

    public static void traceOrderConfirmEvent(Context context, OrderDetailBean detail) {
        Map<String, String> map = new HashMap<>();
        // Order events take id and title from the order's disclosure and attribute them with the
        // shared track_info, whatever value any click method stored last.
        map.put("goods_id", detail.getDisclosure().getId() + "");
        map.put("goods_name", detail.getDisclosure().getTitle());
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "order_confirm_click", map);
        map.put("track_info", CheckLoginActivity.track_info);
        uploadInfo(context, "order_confirm_click", map);
    }

    public static void traceOrderPayEvent(Context context, OrderDetailBean.Disclosure detail) {
        Map<String, String> map = new HashMap<>();
        // The pay, pay-success and pay-fail events build the same payload from an order disclosure
        // and differ only in event name.
        map.put("goods_id", detail.getId() + "");
        map.put("goods_name", detail.getTitle());
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "order_pay_click", map);
        map.put("track_info", CheckLoginActivity.track_info);
        uploadInfo(context, "order_pay_click", map);
    }

    public static void traceOrderPaySuccessEvent(Context context, OrderDetailBean.Disclosure detail) {
        Map<String, String> map = new HashMap<>();
        map.put("goods_id", detail.getId() + "");
        map.put("goods_name", detail.getTitle());
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "order_pay_success", map);
        map.put("track_info", CheckLoginActivity.track_info);
        uploadInfo(context, "order_pay_success", map);
    }

    public static void traceOrderPayFailEvent(Context context, OrderDetailBean.Disclosure detail) {
        Map<String, String> map = new HashMap<>();
        map.put("goods_id", detail.getId() + "");
        map.put("goods_name", detail.getTitle());
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "order_pay_fail", map);
        map.put("track_info", CheckLoginActivity.track_info);
        uploadInfo(context, "order_pay_fail", map);
    }

    public static void traceSearchEvent(Context context, String keyword) {
        Map<String, String> map = new HashMap<>();
        // key_word is put before commonParams, and no track_info is involved in search button
        // events.
        map.put("key_word", keyword);
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "search_btn_click", map);
        uploadInfo(context, "search_btn_click", map);
    }

    public static void traceSearchResultEvent(Context context, GoodsDetail detail, int typeId) {
        Map<String, String> map = new HashMap<>();
        // item_id comes from did, and typeId is the caller's value passed through as text, for
        // example 2 becomes "2".
        map.put("item_id", detail.did + "");
        map.put("type_id", typeId + "");
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "search_item_click", map);
        if (!TextUtils.isEmpty(detail.track_info)) {
            map.put("track_info", detail.track_info);
            // The static field is written only when the result has a non-empty track_info, so an
            // empty one leaves the previous attribution in place.
            CheckLoginActivity.track_info = detail.track_info;
        }
        uploadInfo(context, "search_item_click", map);
    }

    public static void traceSearchResultSubscribeEvent(Context context, GoodsDetail detail) {
        Map<String, String> map = new HashMap<>();
        map.put("eid", detail.gid + "");
        map.put("did", detail.did);
        // e_type is the fixed literal "1" and eid comes from gid. The Goods overload below sends
        // only did.
        map.put("e_type", "1");
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "search_subscribe_click", map);
        if (!TextUtils.isEmpty(detail.track_info)) {
            map.put("track_info", detail.track_info);
            CheckLoginActivity.track_info = detail.track_info;
        }
        uploadInfo(context, "search_subscribe_click", map);
    }

    public static void traceSearchResultUnSubscribeEvent(Context context, GoodsDetail detail) {
        Map<String, String> map = new HashMap<>();
        map.put("fav_id", detail.fav_id + "");
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "search_unsubscribe_click", map);
        if (!TextUtils.isEmpty(detail.track_info)) {
            map.put("track_info", detail.track_info);
            CheckLoginActivity.track_info = detail.track_info;
        }
        uploadInfo(context, "search_unsubscribe_click", map);
    }

    public static void traceSearchResultSubscribeEvent(Context context, Goods detail) {
        Map<String, String> map = new HashMap<>();
        // Goods overload: only did and common fields reach Umeng. track_info is then added
        // unconditionally for MAN, and the static field is left as it is.
        map.put("did", detail.did);
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "search_subscribe_click", map);
        map.put("track_info", detail.track_info);
        uploadInfo(context, "search_subscribe_click", map);
    }

    public static void traceSearchResultUnSubscribeEvent(Context context, Goods detail) {
        Map<String, String> map = new HashMap<>();
        // fav_id is taken as a String here, while the GoodsDetail overload converts its fav_id
        // with string concatenation.
        map.put("fav_id", detail.fav_id);
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "search_unsubscribe_click", map);
        map.put("track_info", detail.track_info);
        uploadInfo(context, "search_unsubscribe_click", map);
    }

    /**
     * The sign-in events below send only commonParams, built separately for each channel.
     */
    public static void traceMySigninBtnEvent(Context context) {
        MobclickAgent.onEvent(context, "my_signin_btn_click", commonParams(context));
        uploadInfo(context, "my_signin_btn_click", commonParams(context));
    }

    public static void traceMySigninTipEvent(Context context) {
        MobclickAgent.onEvent(context, "signin_tip_btn_click", commonParams(context));
        uploadInfo(context, "signin_tip_btn_click", commonParams(context));
    }

    public static void traceSigninEvent(Context context) {
        MobclickAgent.onEvent(context, "signin_sign_click", commonParams(context));
        uploadInfo(context, "signin_sign_click", commonParams(context));
    }

    public static void traceSigninShareEvent(Context context) {
        MobclickAgent.onEvent(context, "signin_share_friend_click", commonParams(context));
        uploadInfo(context, "signin_share_friend_click", commonParams(context));
    }

    public static void traceLoginShareEvent(Context context, UserInfo mUser) {
        Map<String, String> map = new HashMap<>();
        // Umeng gets userid from mUser, but the MAN upload gets a fresh commonParams map. That
        // map's userid comes from the user stored in PrefsStore and is absent if none is stored
        // yet.
        map.put("userid", mUser.uid);
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "__login", map);
        uploadInfo(context, "__login", commonParams(context));
    }

    public static void traceRegisterEvent(Context context, String uid) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", uid);
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "__register", map);
        uploadInfo(context, "__register", map);
        // A third channel: GDTAction receives the REGISTER action with no properties, after both
        // map-based sends.
        GDTAction.logAction("REGISTER");
    }

    public static void traceSubHomeClickEvent(Context context, GoodsDetail mItem) {
        // Umeng always gets plain common fields here; only the MAN upload can carry track_info.
        MobclickAgent.onEvent(context, "subHome_click", commonParams(context));
        // An empty or null track_info skips both the static write and the property, leaving
        // earlier attribution intact.
        if (!TextUtils.isEmpty(mItem.track_info)) {
            Map<String, String> map = new HashMap<>();
            map.putAll(commonParams(context));
            map.put("track_info", mItem.track_info);
            CheckLoginActivity.track_info = mItem.track_info;
            uploadInfo(context, "subHome_click", map);
        } else {
            uploadInfo(context, "subHome_click", commonParams(context));
        }
    }

    public static void traceSignGoodsClickEvent(Context context, TimedGoodsPage.TimedGoodsItem mItem) {
        // The Umeng event name is sign_goods, while both MAN branches use sign_goods_click, so the
        // two channels record this click under different names.
        MobclickAgent.onEvent(context, "sign_goods", commonParams(context));
        if (!TextUtils.isEmpty(mItem.getTrack_info())) {
            Map<String, String> map = new HashMap<>();
            map.putAll(commonParams(context));
            map.put("track_info", mItem.getTrack_info());
            CheckLoginActivity.track_info = mItem.getTrack_info();
            uploadInfo(context, "sign_goods_click", map);
        } else {
            uploadInfo(context, "sign_goods_click", commonParams(context));
        }
    }

    public static void trackHotSearchClickEvent(Context context, String keyword) {
        Map<String, String> map = new HashMap<>();
        map.putAll(commonParams(context));
        map.put("key_word", keyword);
        MobclickAgent.onEvent(context, "search_hot_click", map);
        uploadInfo(context, "search_hot_click", map);
    }

    public static void trackAssociateSearchWordClickEvent(Context context, String keyword, String search_word) {
        Map<String, String> map = new HashMap<>();
        map.putAll(commonParams(context));
        // Empty or null words are left out of the map rather than sent as empty values.
        if (!TextUtils.isEmpty(keyword)) {
            map.put("key_word", keyword);
        }
        if (!TextUtils.isEmpty(search_word)) {
            map.put("search_word", search_word);
        }
        MobclickAgent.onEvent(context, "search_wait_word_item_click", map);
        uploadInfo(context, "search_wait_word_item_click", map);
    }

    public static void trackAssociateSearchWordGoodsClickEvent(Context context, AssociateWord mItem, String search_word) {
        Map<String, String> map = new HashMap<>();
        map.putAll(commonParams(context));
        map.put("key_word", mItem.getWord());
        map.put("search_word", search_word);
        // Here track_info is added before the Umeng call, so both channels get the same map with
        // it.
        if (!TextUtils.isEmpty(mItem.getTrack_info())) {
            map.put("track_info", mItem.getTrack_info());
            CheckLoginActivity.track_info = mItem.getTrack_info();
        }
        MobclickAgent.onEvent(context, "search_wait_word_goods_item_click", map);
        uploadInfo(context, "search_wait_word_goods_item_click", map);
    }

    public static void trackSearchResultClickEvent(Context context, String keyword) {
        Map<String, String> map = new HashMap<>();
        map.putAll(commonParams(context));
        map.put("key_word", keyword);
        MobclickAgent.onEvent(context, "search_wait_word_see_result_click", map);
        uploadInfo(context, "search_wait_word_see_result_click", map);
    }

    public static void traceMySubscribeClickEvent(Context context, Goods mItem) {
        // A null item sends nothing. Otherwise the static track_info is overwritten with the
        // item's value, even when that value is null or empty.
        if (mItem != null) {
            Map<String, String> map = new HashMap<>();
            map.putAll(commonParams(context));
            MobclickAgent.onEvent(context, "sub_subscribe_item_click", map);
            CheckLoginActivity.track_info = mItem.track_info;
            map.put("track_info", mItem.track_info);
            uploadInfo(context, "sub_subscribe_item_click", map);
        }
    }

    public static void traceCollectClickEvent(Context context, GoodsDetail mItem) {
        if (mItem != null) {
            Map<String, String> map = new HashMap<>();
            map.putAll(commonParams(context));
            MobclickAgent.onEvent(context, "sub_collect_item_click", map);
            // Same overwrite rule as traceMySubscribeClickEvent: a null or empty item track_info
            // still replaces the shared value.
            CheckLoginActivity.track_info = mItem.track_info;
            map.put("track_info", mItem.track_info);
            uploadInfo(context, "sub_collect_item_click", map);
        }
    }

    public static void traceWorthClickEvent(Context context, ProductDetail mItem) {
        if (mItem == null || mItem.getDisclosure() == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        // e_type is the literal "disclosure" and e_id is the disclosure id. The worth, not-worth,
        // comment-list and like events below share this shape and differ only by event name.
        map.put("e_type", "disclosure");
        map.put("e_id", mItem.getDisclosure().getId() + "");
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "goods_worth_click", map);
        map.put("track_info", CheckLoginActivity.track_info);
        uploadInfo(context, "goods_worth_click", map);
    }

    public static void traceNoWorthClickEvent(Context context, ProductDetail mItem) {
        if (mItem == null || mItem.getDisclosure() == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("e_type", "disclosure");
        map.put("e_id", mItem.getDisclosure().getId() + "");
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "goods_not_worth_click", map);
        map.put("track_info", CheckLoginActivity.track_info);
        uploadInfo(context, "goods_not_worth_click", map);
    }

    public static void traceAllCommentClickEvent(Context context, ProductDetail mItem) {
        if (mItem == null || mItem.getDisclosure() == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("e_type", "disclosure");
        map.put("e_id", mItem.getDisclosure().getId() + "");
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "goods_all_comments_click", map);
        map.put("track_info", CheckLoginActivity.track_info);
        uploadInfo(context, "goods_all_comments_click", map);
    }

    public static void traceBottomAllCommentClickEvent(Context context, ProductDetail mItem) {
        if (mItem == null || mItem.getDisclosure() == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("e_type", "disclosure");
        map.put("e_id", mItem.getDisclosure().getId() + "");
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "goods_bottom_all_comments_click", map);
        map.put("track_info", CheckLoginActivity.track_info);
        uploadInfo(context, "goods_bottom_all_comments_click", map);
    }

    public static void traceMineMessageClickEvent(Context context) {
        Map<String, String> map = new HashMap<>();
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "mine_message_click", map);
        uploadInfo(context, "mine_message_click", map);
    }

    public static void traceGoodsLikeClickEvent(Context context, ProductDetail mItem) {
        if (mItem == null || mItem.getDisclosure() == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("e_type", "disclosure");
        map.put("e_id", mItem.getDisclosure().getId() + "");
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "goods_comment_like_click", map);
        map.put("track_info", CheckLoginActivity.track_info);
        uploadInfo(context, "goods_comment_like_click", map);
    }

    /**
     * The track_info argument is stored under the key id, while the track_info key holds the
     * shared static value set by an earlier click.
     */
    public static void traceCommentLikeClickEvent(Context context, String id, String parentId, String track_info) {
        Map<String, String> map = new HashMap<>();
        map.put("e_type", "disclosure");
        map.put("e_id", id);
        map.put("parent_id", parentId);
        map.put("id", track_info);
        map.putAll(commonParams(context));
        MobclickAgent.onEvent(context, "goods_comment_like_click", map);
        map.put("track_info", CheckLoginActivity.track_info);
        uploadInfo(context, "goods_comment_like_click", map);
    }

    /**
     * Builds a fresh map on each call. userid is added only when a stored user with a non-empty
     * uid exists, and device_id only when getUniqueID returns non-empty text. share_code is always
     * present and falls back to the empty string. Example: stored uid "42" without
     * READ_PHONE_STATE gives userid "42" and share_code, with no device_id.
     */
    public static Map<String, String> commonParams(Context context) {
        Map<String, String> map = new HashMap<>();
        // getmUser is called up to three times and getUniqueID twice per call, so each read goes
        // back to PrefsStore and the telephony service.
        if (PrefsStore.getmUser(context) != null
                && !TextUtils.isEmpty(PrefsStore.getmUser(context).uid)) {
            map.put("userid", PrefsStore.getmUser(context).uid);
        }
        if (!TextUtils.isEmpty(getUniqueID())) {
            map.put("device_id", getUniqueID());
        }
        map.put("share_code", PrefsStore.getString(context, "mini_program", ""));
        return map;
    }

    /**
     * Returns "" when READ_PHONE_STATE is not granted. Otherwise it returns the telephony device
     * id, or the Settings.Secure ANDROID_ID when the device id is null.
     */
    public static String getUniqueID() {
        TelephonyManager tm = (TelephonyManager)
                BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(BaseApplication.getInstance(),
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // getDeviceId is queried twice, once for the null test and once for the returned
            // value.
            return tm.getDeviceId() != null ? tm.getDeviceId()
                    : Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return "";
    }

    /**
     * Sends one custom hit to the MAN default tracker. Any exception while building or sending is
     * caught and printed, so trace methods never fail because of this upload.
     */
    public static void uploadInfo(final Context context, String eventName, Map<String, String> args) {
        try {
            // 自定义事件需要指定event name
            MANHitBuilders.MANCustomHitBuilder customHitBuilder = new MANHitBuilders.MANCustomHitBuilder(eventName);
            /** 设置自定义事件有效时长 */
            customHitBuilder.setDurationOnEvent(3000L);
            /** 设置本条自定义事件的页面，也可不设置  */
            if (context instanceof Activity) {
                String pagename = ((Activity) context).getClass().getSimpleName();
                if (!TextUtils.isEmpty(pagename)) {
                    customHitBuilder.setEventPage(pagename);
                }
            }
            // args is attached as the caller built it, so MAN receives every key in the map at
            // this point, including track_info added after the Umeng call.
            customHitBuilder.setProperties(args);
            MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().send(customHitBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadBuyHelp() {
    }
}
