/*
 * Stand-in for the app's backend: the goods detail (GET /lsj/v3/disclosure/{did}) as both detail
 * screens read it. The answer of GoodsApi.detail (GoodsDetail2Activity's ProductDetail) gets the
 * keys of the older shape the legacy GoodsDetailActivity reads (GoodsDetailBean): the goods'
 * images, mall and link under "goods", the publisher's card in "user" (the old answer's user was
 * the publisher; no key of the viewer's card there is reused), the buy limit left, the share
 * image and the older disclosure flags. Both beans ignore the other's keys.
 */
package com.valrenia.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static com.valrenia.backend.BackendState.obj;

public class LegacyApi {

    private final BackendState state;
    private final GoodsApi goods;

    LegacyApi(BackendState state, GoodsApi goods) {
        this.state = state;
        this.goods = goods;
    }

    public Object goodsDetail(Request r) {
        JSONObject answer = (JSONObject) goods.detail(r);
        JSONObject g = state.goods(r.param("did"));
        JSONObject me = state.userOrNull(r);
        Object did = g.get("id");
        JSONObject publisher = state.user(g.get("uid"));
        int served = 0;
        for (JSONObject o : state.where("orders", "did", did)) {
            if (o.getLongValue("pay_time") > 0) {
                served++;
            }
        }
        boolean followed = false;
        if (me != null && publisher != null) {
            for (JSONObject f : state.where("follows", "follower", me.get("id"))) {
                followed |= BackendState.same(f.get("uid"), publisher.get("id"));
            }
        }
        JSONObject user = answer.getJSONObject("user");
        if (publisher != null) {
            user.put("uid", publisher.getIntValue("id"));
            user.put("name", publisher.getString("name"));
            user.put("avatar", publisher.getString("avatar"));
            user.put("introduce", publisher.getString("autograph") == null ? "" : publisher.getString("autograph"));
            user.put("service_num", String.valueOf(served));
            user.put("money", String.valueOf(publisher.getIntValue("coin")));
            user.put("sell_num", String.valueOf(served));
        }
        user.put("has_followed", followed);

        JSONObject disclosure = answer.getJSONObject("disclosure");
        JSONArray screenshots = g.getJSONArray("order_screenshots");
        disclosure.put("did", String.valueOf(did));
        disclosure.put("editor_rec_desc", g.getString("editor_rec_desc"));
        disclosure.put("buyable", "normal".equals(answer.getJSONObject("fragment").getString("buy_btn_class")) ? 1 : 0);
        disclosure.put("tkl_buy", g.getIntValue("tkl_buy"));
        disclosure.put("sell_num", String.valueOf(served));
        disclosure.put("order_image", screenshots == null || screenshots.isEmpty() ? "" : screenshots.getJSONObject(0).getString("url"));
        disclosure.put("collection_count", state.collectionCount(did));
        disclosure.put("is_collected", state.collected(me, did) ? 1 : 0);
        disclosure.put("comment_show", true);
        disclosure.put("share_need", g.getIntValue("share_need"));

        answer.put("goods", obj("images", g.getJSONArray("images"), "mall", g.getString("mall"), "url", g.getString("url")));
        answer.put("introduce", new JSONArray());
        answer.put("limit_info", obj("remaining_num", g.containsKey("limit") ? goods.remainingLimit(g, me) : 99));
        answer.put("share_img", g.getString("image_url"));
        return answer;
    }
}
