/*
 * Stand-in for the app's backend: user posts with the upload endpoint of the Tencent COS
 * stand-in (POST /cos/upload?path=, GET /cos/files/<path>), and subscriptions.
 */
package com.valrenia.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.valrenia.backend.BackendState.obj;

public class PublishApi {

    private final BackendState state;
    /** Files uploaded through the COS stand-in, by path (without a leading slash). */
    private final Map<String, byte[]> files = new HashMap<>();

    PublishApi(BackendState state) {
        this.state = state;
    }

    // ---------------------------------------------------------------- 11. publishing

    private JSONObject myPost(JSONObject me, Object did) {
        JSONObject g = state.goods(did);
        if (g == null || !BackendState.same(g.get("uid"), me.get("id")) || g.getIntValue("status") == 4) {
            throw new Request.Fail(404, "no such post");
        }
        return g;
    }

    /** U1: one of the user's own posts, for editing. */
    public Object byId(Request r) {
        JSONObject g = myPost(state.me(r), r.param("id"));
        return obj("id", String.valueOf(g.get("id")), "url", g.getString("url"), "editor_rec_desc", g.getString("editor_rec_desc"),
                "rec_desc", g.getString("rec_desc"), "images", g.getJSONArray("images"));
    }

    /** U2: upload slots (path and signature) for the COS upload of num images. */
    public Object getSign(Request r) {
        JSONObject me = state.me(r);
        JSONArray answer = new JSONArray();
        for (int i = 0; i < r.intParam("num", 1); i++) {
            String path = "/disclosure/" + me.get("id") + "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
            long expires = state.now() / 1000 + 600;
            state.table("cos_slots").add(obj("path", path, "uid", me.get("id"), "expires", expires));
            // The sign here is the hex String.hashCode of path plus expiry, followed by the expiry
            // in hex, and cosUpload never reads it; a signature for Tencent COS is instead an HMAC
            // computed with the account's secret key.
            answer.add(obj("filename", path, "sign", Integer.toHexString((path + expires).hashCode()) + Long.toHexString(expires)));
        }
        return answer;
    }

    /** COS stand-in: stores the uploaded bytes under path. */
    public Object cosUpload(Request r) {
        String path = r.param("path", "");
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.isEmpty()) {
            throw new Request.Fail(400, "no path");
        }
        // Stores any body under any path, whether or not getSign issued that slot or its expiry
        // has passed; Tencent COS, unlike this stub, refuses an upload whose signature is missing,
        // wrong or expired.
        files.put(path, r.raw);
        return obj("code", 0, "access_url", state.baseUrl + "/cos/files/" + path);
    }

    /** COS stand-in: serves an uploaded file back. */
    public Object cosFile(Request r) {
        byte[] bytes = files.get(r.param("path"));
        if (bytes == null) {
            throw new Request.Fail(404, "no such file");
        }
        return bytes;
    }

    /** U3: a new post, or an edit of one (id); either waits for review (status 0). */
    public Object addByUser(Request r) {
        JSONObject me = state.me(r);
        JSONObject data = JSON.parseObject(r.param("data"));
        JSONObject g;
        if (data.get("id") != null && !"".equals(data.getString("id"))) {
            g = myPost(me, data.get("id"));
        } else {
            g = obj("id", state.nextId("goods"), "uid", me.get("id"), "type", 0, "source", 0, "goods_type", 0, "buy_status", 0,
                    "category_id", data.getIntValue("category_id"), "timestamp", state.now());
            state.table("goods").add(g);
        }
        String recDesc = data.getString("rec_desc");
        String title = data.getString("title");
        if (title == null || title.isEmpty()) {
            String text = recDesc == null ? "" : recDesc.trim();
            title = text.length() > 30 ? text.substring(0, 30) : text;
        }
        JSONArray images = data.getJSONArray("images") == null ? new JSONArray() : data.getJSONArray("images");
        g.put("title", title);
        g.put("mall", data.getString("mall"));
        g.put("price", data.getDoubleValue("price"));
        g.put("burst_num", data.getIntValue("burst_num"));
        g.put("url", data.getString("url"));
        g.put("rec_desc", recDesc);
        g.put("editor_rec_desc", data.getString("editor_rec_desc"));
        g.put("image_url", data.getString("image_url") != null ? data.getString("image_url") : images.isEmpty() ? "" : images.getString(0));
        g.put("images", images);
        g.put("status", 0);
        g.put("is_editor", 1);
        g.put("updated", state.now());
        return obj("id", g.getIntValue("id"));
    }

    /** U4: what is known of a buy link (a goods or Taobao goods with that URL); price "0" when unknown. */
    public Object syncGoodsUrl(Request r) {
        String url = r.param("url", "");
        for (JSONObject g : state.publicGoods()) {
            if (url.equals(g.getString("url"))) {
                return obj("title", g.getString("title"), "brand", g.getString("brand") == null ? "" : g.getString("brand"),
                        "price", BackendState.money(g.getDoubleValue("price")));
            }
        }
        for (JSONObject t : state.table("tao_goods")) {
            if (url.equals(t.getString("url")) || url.equals(t.getString("coupon_share_url"))) {
                return obj("title", t.getString("title"), "brand", t.getString("shop_title"), "price", t.getString("zk_final_price"));
            }
        }
        return obj("title", "", "brand", "", "price", "0");
    }

    /** U5: the user's posts of one review state (1 published, 0 in review, 3 rejected), page_size a page. */
    public Object myPublish(Request r) {
        JSONObject me = state.me(r);
        int status = r.intParam("status", 1);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : state.where("goods", "uid", me.get("id"))) {
            int s = state.status(g);
            if (s == status || (status == 1 && s == -1)) {
                rows.add(g);
            }
        }
        return postPage(r, BackendState.newestFirst(rows, "timestamp"), me, 20);
    }

    /** U6: deletes one of the user's posts. */
    public Object deletePublish(Request r) {
        myPost(state.me(r), r.param("did")).put("status", 4);
        return obj();
    }

    /** U7: another user's published posts. */
    public Object userPublish(Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : state.publicGoods()) {
            if (BackendState.same(g.get("uid"), r.param("uid"))) {
                rows.add(g);
            }
        }
        return postPage(r, rows, state.userOrNull(r), 10);
    }

    private Object postPage(Request r, List<JSONObject> rows, JSONObject me, int defaultSize) {
        int size = r.intParam("page_size", defaultSize);
        int mark = r.intParam("page_mark", 0);
        JSONArray datas = new JSONArray();
        for (JSONObject g : BackendState.page(rows, mark, size)) {
            datas.add(state.goodsRow(g, me));
        }
        return obj("page_mark", mark + datas.size(), "total_count", String.valueOf(rows.size()),
                "total_page", String.valueOf((rows.size() + size - 1) / size), "datas", datas);
    }

    // ---------------------------------------------------------------- 12. subscriptions

    /** One subscription as a Goods row: type is its e_type (1 goods, 2 category, 3 tag). */
    private JSONObject subscriptionRow(JSONObject f, JSONObject me) {
        int eType = f.getIntValue("e_type");
        JSONObject row;
        if (eType == 1) {
            JSONObject g = state.goods(f.get("eid"));
            if (g == null) {
                return null;
            }
            row = state.goodsRow(g, me);
        } else if (eType == 2) {
            JSONObject c = state.find("categories", "id", f.get("eid"));
            if (c == null) {
                return null;
            }
            row = obj("id", String.valueOf(c.get("id")), "name", c.getString("name"), "icon", c.getString("icon"));
        } else {
            JSONObject t = state.find("tags", "id", f.get("eid"));
            if (t == null) {
                return null;
            }
            row = obj("id", String.valueOf(t.get("id")), "tag_name", t.getString("tag_name"), "tag_image", t.getString("tag_image"),
                    "description", t.getString("description"));
        }
        row.put("type", eType);
        row.put("fav_id", String.valueOf(f.get("id")));
        row.put("isSubscribe", true);
        return row;
    }

    /** Running goods matching the user's subscriptions (the goods, their category or a tag), newest first. */
    public Object favoriteList(Request r) {
        JSONObject me = state.me(r);
        List<JSONObject> favs = state.where("favorites", "uid", me.get("id"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : state.publicGoods()) {
            if (state.status(g) == 1 && subscribed(favs, g)) {
                rows.add(g);
            }
        }
        int size = r.intParam("page_size", 20);
        int mark = r.intParam("page_mark", 0);
        JSONArray data = new JSONArray();
        for (JSONObject g : BackendState.page(rows, mark, size)) {
            data.add(state.goodsRow(g, me));
        }
        return obj("flag", !favs.isEmpty(), "page_mark", mark + data.size(), "data", data);
    }

    private static boolean subscribed(List<JSONObject> favs, JSONObject g) {
        for (JSONObject f : favs) {
            int eType = f.getIntValue("e_type");
            if ((eType == 1 && BackendState.same(f.get("eid"), g.get("id")))
                    || (eType == 2 && BackendState.same(f.get("eid"), g.get("category_id")))
                    || (eType == 3 && g.getJSONArray("tag_ids") != null && g.getJSONArray("tag_ids").contains(f.getIntValue("eid")))) {
                return true;
            }
        }
        return false;
    }

    /** The hot categories with the user's subscription to each. */
    public Object hotSellCategory(Request r) {
        JSONObject me = state.userOrNull(r);
        JSONArray answer = new JSONArray();
        for (JSONObject c : state.table("categories")) {
            if (c.getIntValue("hot") == 1) {
                JSONObject fav = state.favorite(me, 2, c.get("id"));
                answer.add(obj("id", String.valueOf(c.get("id")), "name", c.getString("name"), "icon", c.getString("icon"),
                        "subscribe", fav != null, "fav_id", fav == null ? "" : String.valueOf(fav.get("id"))));
            }
        }
        return answer;
    }

    /** The user's subscriptions, all or of one e_type. */
    public Object favoriteSettings(Request r) {
        JSONObject me = state.me(r);
        int type = r.intParam("type", 0);
        List<JSONObject> favs = BackendState.newestFirst(state.where("favorites", "uid", me.get("id")), "id");
        JSONArray answer = new JSONArray();
        for (JSONObject f : favs) {
            if (type == 0 || f.getIntValue("e_type") == type) {
                JSONObject row = subscriptionRow(f, me);
                if (row != null) {
                    answer.add(row);
                }
            }
        }
        return answer;
    }

    /** The user's subscription counts, all and by e_type. */
    public Object favoriteCount(Request r) {
        JSONObject me = state.me(r);
        int[] counts = new int[4];
        for (JSONObject f : state.where("favorites", "uid", me.get("id"))) {
            counts[0]++;
            counts[Math.max(1, Math.min(3, f.getIntValue("e_type")))]++;
        }
        return obj("all_count", counts[0], "diclosure_count", counts[1], "category_count", counts[2], "price_count", counts[3]);
    }

    /**
     * Subscribes to a goods (did, e_type 1), a category (eid, 2) or a tag (eid, 3); answers the
     * subscription id and is_follow 1 (the detail's tag chips read both).
     */
    public Object subscribe(Request r) {
        JSONObject me = state.me(r);
        int eType = r.intParam("e_type", 1);
        String eid = eType == 1 && r.param("did") != null ? r.param("did") : r.param("eid");
        boolean exists = eType == 1 ? state.goods(eid) != null
                : eType == 2 ? state.find("categories", "id", eid) != null : state.find("tags", "id", eid) != null;
        if (!exists) {
            throw new Request.Fail(404, "nothing to subscribe to");
        }
        JSONObject fav = state.favorite(me, eType, eid);
        if (fav == null) {
            fav = obj("id", state.nextId("favorites"), "uid", me.get("id"), "e_type", eType, "eid", Integer.valueOf(eid),
                    "time", state.now());
            state.table("favorites").add(fav);
        }
        return obj("id", String.valueOf(fav.get("id")), "is_follow", 1);
    }

    /** Answers {"result":"OK"}, which the detail's tag chips check before showing the change. */
    public Object unsubscribe(Request r) {
        JSONObject me = state.me(r);
        JSONObject fav = state.find("favorites", "id", r.param("id"));
        if (fav == null || !BackendState.same(fav.get("uid"), me.get("id"))) {
            throw new Request.Fail(404, "no such subscription");
        }
        state.table("favorites").remove(fav);
        return obj("result", "OK");
    }
}
