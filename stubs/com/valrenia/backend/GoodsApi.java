/*
 * Stand-in for the app's backend: goods (disclosure) detail, votes, reminders, reports, posters and
 * comments, collections and footprints.
 */
package com.valrenia.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.valrenia.backend.BackendState.obj;

public class GoodsApi {

    private final BackendState state;

    GoodsApi(BackendState state) {
        this.state = state;
    }

    private JSONObject goodsOr404(Object did) {
        JSONObject g = state.goods(did);
        if (g == null || g.getIntValue("status") == 4) {
            throw new Request.Fail(404, "no such goods");
        }
        return g;
    }

    // ---------------------------------------------------------------- 4. detail

    /** G1: the detail page; a logged-in viewer leaves a footprint. */
    public Object detail(Request r) {
        JSONObject g = goodsOr404(r.param("did"));
        JSONObject me = state.userOrNull(r);
        Object did = g.get("id");
        long now = state.now();
        if (me != null) {
            removeRows("footprints", me, did);
            state.table("footprints").add(obj("uid", me.get("id"), "did", did, "time", now));
        }
        int status = state.status(g);
        boolean soldOut = g.containsKey("stock") && g.getIntValue("stock") <= 0;
        boolean started = !g.containsKey("starttime") || g.getLongValue("starttime") <= now;
        boolean buyable = status == 1 && g.getIntValue("buy_status") == 1 && !soldOut && started;
        int buyStatus = status == 1 && !soldOut ? g.getIntValue("buy_status") : g.getIntValue("buy_status") == 1 ? 0 : g.getIntValue("buy_status");

        JSONObject disclosure = obj(
                "id", did, "title", g.getString("title"), "title_icon", g.getString("title_icon"),
                "price", g.getDoubleValue("price"), "deal_price", BackendState.money(g.getDoubleValue("price")),
                "mall", g.getString("mall"), "source", g.getIntValue("source"),
                "editor_rec_descs", g.getString("editor_rec_desc"), "reminder", g.getString("reminder"),
                "rec_desc", g.getString("rec_desc"), "rec_desc_new", g.getString("rec_desc"),
                "purchase_way", g.getString("purchase_way"), "purchase_way_new", g.getString("purchase_way"),
                "introduces", g.getString("introduces"), "detail_rec", g.getString("detail_rec"),
                "starttime_for_buyable", g.getLongValue("starttime"), "endtime_for_buyable", g.getLongValue("endtime"),
                "now_time", now, "seckill", g.getIntValue("seckill"), "collect_count", state.collectionCount(did),
                "fanli_url", g.getString("url"), "tkl_url", g.getString("tkl_url"),
                "limit", remainingLimit(g, me), "order_limit", g.getIntValue("order_limit"),
                "stock", g.containsKey("stock"), "track_info", "did_" + did,
                "release_time", BackendState.date(g.getLongValue("timestamp"), "yyyy-MM-dd HH:mm"),
                "status", status, "buy_status", buyStatus,
                "goods_type", g.getIntValue("goods_type"),
                "goods_imgs", g.getJSONArray("images"), "content_imgs", imageUrls(g.getJSONArray("content_imgs")),
                "content_imgs_rate", g.getJSONArray("content_imgs"),
                "order_screenshots", imageUrls(g.getJSONArray("order_screenshots")),
                "order_screenshots_rate", g.getJSONArray("order_screenshots"),
                "exclude_area", g.getJSONArray("exclude_area"), "coupon_info", links(g.getJSONArray("coupon_info")),
                "piece_info", links(g.getJSONArray("piece_info")), "is_tao_goods", g.getIntValue("is_tao_goods"),
                "tao_switch", g.getIntValue("tao_switch"), "exchange", g.getIntValue("tlj_amount"),
                "alone", g.getIntValue("alone"), "is_new_people", g.getIntValue("is_new_people"),
                "burst_num", g.getIntValue("burst_num"), "timeout_tips", g.getString("timeout_tips"),
                "topic_article", topicArticles(did), "activity_article", activityArticles(did));

        JSONObject creator = state.user(g.get("uid"));
        int served = 0;
        for (JSONObject o : state.where("orders", "did", did)) {
            if (o.getLongValue("pay_time") > 0) {
                served++;
            }
        }
        JSONObject seller = creator == null ? obj() : obj("name", creator.getString("name"), "avatar", creator.getString("avatar"),
                "uid", creator.get("id"), "money", creator.getIntValue("coin"), "service_num", served,
                "introduce", creator.getString("autograph"));

        JSONObject user = me == null
                ? obj("id", 0, "is_new", false, "member", false, "redpackage", false, "collected", false, "remind", false)
                : obj("id", me.get("id"), "nick", me.getString("name"), "code", me.getString("invite_code"),
                "is_new", state.where("orders", "uid", me.get("id")).isEmpty(), "member", state.isMember(me),
                "phone", me.getString("phone"), "redpackage", hasUsableCoupon(me),
                "collected", state.collected(me, did), "remind", reminder(me, did) != null);

        String btnClass = !buyable ? "disabled" : g.getIntValue("member_only") == 1 ? "member" : "normal";
        JSONObject fragment = obj("url_status", g.getString("url") != null && status == 1,
                "show_self_buy", g.getString("url") != null,
                "buy_btn_text", buyable ? (g.getIntValue("member_only") == 1 ? "会员专享" : "立即代买")
                        : soldOut ? "已抢光" : !started ? "即将开抢" : "暂不可代买",
                "buy_btn_class", btnClass,
                // member-only goods take the app's member button (the membership offer, else the buy)
                "buy_btn_name", g.getIntValue("alone") == 3 ? "none" : g.getIntValue("member_only") == 1 ? "member" : "buy",
                "link_modal_key", "", "buyer_modal_key", "", "buyer_modal_text", g.getString("buyer_modal_text"), "asn", "");

        JSONArray specs = new JSONArray();
        if (g.getJSONArray("specs") != null) {
            for (Object o : g.getJSONArray("specs")) {
                JSONObject spec = (JSONObject) o;
                JSONArray items = new JSONArray();
                for (Object i : spec.getJSONArray("sku_item")) {
                    JSONObject sku = (JSONObject) i;
                    // the spec sheet (SpecPopup) reads SKU prices in cents
                    items.add(obj("sku_id", sku.getIntValue("sku_id"), "price", Math.round(sku.getDoubleValue("price") * 100),
                            "sku_text", sku.getString("sku_text"), "enable", !sku.containsKey("stock") || sku.getIntValue("stock") > 0));
                }
                specs.add(obj("sku_desc", spec.getString("sku_desc"), "sku_item", items));
            }
        }

        List<JSONObject> top = topComments(1, did, 0);
        JSONArray shown = new JSONArray();
        for (JSONObject c : BackendState.page(top, 0, 3)) {
            shown.add(comment(c, me));
        }
        JSONObject vote = me == null ? null : vote(me, did);
        int yes = 0;
        int no = 0;
        for (JSONObject v : state.where("votes", "did", did)) {
            if ("0".equals(v.getString("value_of_not"))) {
                yes++;
            } else {
                no++;
            }
        }
        return obj("disclosure", disclosure, "creator", seller, "user", user,
                "subscribe_list", subscribeList(g, me), "fragment", fragment, "specs", specs,
                "comment_show", obj("total", top.size(), "page_mark", shown.size(),
                        "icon", me == null ? "" : me.getString("avatar"), "nick", me == null ? "" : me.getString("name"),
                        "result", shown),
                "value_of_not", obj("value_of_not", vote == null ? "" : vote.getString("value_of_not"), "e_type", "0",
                        "id", vote == null ? 0 : vote.getIntValue("id"), "eid", did, "no_value", no, "value", yes,
                        "result", vote != null),
                "now_time", now);
    }

    /** How many more units this user may buy of a goods (its per-user limit minus units already ordered). */
    int remainingLimit(JSONObject g, JSONObject me) {
        int limit = g.getIntValue("limit");
        if (me == null) {
            return limit;
        }
        for (JSONObject o : state.where("orders", "uid", me.get("id"))) {
            if (BackendState.same(o.get("did"), g.get("id")) && o.getLongValue("pay_time") > 0 && o.getIntValue("status") != 10) {
                limit -= o.getIntValue("num");
            }
        }
        return Math.max(0, limit);
    }

    private boolean hasUsableCoupon(JSONObject me) {
        for (JSONObject c : state.where("coupons", "uid", me.get("id"))) {
            if (c.getIntValue("used") == 0 && c.getLongValue("end_time") > state.now()) {
                return true;
            }
        }
        return false;
    }

    /** Coupon and piece rows: the app opens each row's fanli_url (the link it earns through). */
    private static JSONArray links(JSONArray rows) {
        JSONArray answer = new JSONArray();
        if (rows != null) {
            for (Object o : rows) {
                JSONObject row = (JSONObject) o;
                answer.add(obj("name", row.getString("name"), "url", row.getString("url"), "fanli_url", row.getString("url")));
            }
        }
        return answer;
    }

    private static JSONArray imageUrls(JSONArray rated) {
        JSONArray urls = new JSONArray();
        if (rated != null) {
            for (Object o : rated) {
                urls.add(((JSONObject) o).getString("url"));
            }
        }
        return urls;
    }

    private JSONArray topicArticles(Object did) {
        JSONArray answer = new JSONArray();
        for (JSONObject t : state.table("topics")) {
            boolean holds = false;
            for (Object o : t.getJSONArray("groups")) {
                holds |= ((JSONObject) o).getJSONArray("dids").contains(Integer.valueOf(String.valueOf(did)));
            }
            if (holds) {
                String image = t.getJSONArray("images_url").getString(0);
                answer.add(obj("title", t.getString("title"), "image_url", image, "mall", "", "v_detail", t.getString("description"),
                        "url_string", "https://url.shop.example/?jumpType=activityDetail&id=" + t.get("id")));
            }
        }
        return answer;
    }

    private JSONArray activityArticles(Object did) {
        JSONArray answer = new JSONArray();
        for (JSONObject a : state.table("articles")) {
            JSONArray dids = a.getJSONArray("dids");
            if (dids != null && dids.contains(Integer.valueOf(String.valueOf(did))) && answer.size() < 5) {
                answer.add(obj("title", a.getString("title"), "image_url", a.getString("image_url"), "mall", a.getString("mall"),
                        "v_detail", a.getString("v_detail"), "url_string", a.getString("url_string")));
            }
        }
        return answer;
    }

    /** The goods itself, its category and its price tags, each with the viewer's subscription. */
    private JSONObject subscribeList(JSONObject g, JSONObject me) {
        JSONArray goods = new JSONArray();
        goods.add(tag(me, 1, g.get("id"), "此商品"));
        JSONArray category = new JSONArray();
        JSONObject c = state.find("categories", "id", g.get("category_id"));
        if (c != null) {
            category.add(tag(me, 2, c.get("id"), c.getString("name")));
        }
        JSONArray tags = new JSONArray();
        if (g.getJSONArray("tag_ids") != null) {
            for (Object id : g.getJSONArray("tag_ids")) {
                JSONObject t = state.find("tags", "id", id);
                if (t != null) {
                    tags.add(tag(me, 3, id, t.getString("tag_name")));
                }
            }
        }
        return obj("category", category, "price_tag", tags, "disclosure", goods);
    }

    private JSONObject tag(JSONObject me, int eType, Object eid, String name) {
        JSONObject fav = state.favorite(me, eType, eid);
        return obj("id", fav == null ? 0 : fav.getIntValue("id"), "e_type", eType, "eid", eid, "name", name, "result", fav != null);
    }

    /** G2: running goods of the same category. */
    public Object recommend(Request r) {
        JSONObject g = goodsOr404(r.param("did"));
        JSONObject me = state.userOrNull(r);
        JSONArray answer = new JSONArray();
        for (JSONObject other : state.publicGoods()) {
            if (answer.size() < 10 && !BackendState.same(other.get("id"), g.get("id")) && state.status(other) == 1
                    && BackendState.same(other.get("category_id"), g.get("category_id"))) {
                answer.add(state.goodsRow(other, me));
            }
        }
        return answer;
    }

    private JSONObject vote(JSONObject me, Object did) {
        for (JSONObject v : state.where("votes", "uid", me.get("id"))) {
            if (BackendState.same(v.get("did"), did)) {
                return v;
            }
        }
        return null;
    }

    /** G3: 值 ("0") or 不值 ("1"); a user has one vote per goods, a new one replaces the old. */
    public Object addValueOfNot(Request r) {
        JSONObject me = state.me(r);
        JSONObject g = goodsOr404(r.param("eid"));
        JSONObject v = vote(me, g.get("id"));
        if (v == null) {
            v = obj("id", state.nextId("votes"), "uid", me.get("id"), "did", g.get("id"));
            state.table("votes").add(v);
        }
        v.put("value_of_not", r.param("value_of_not", "0"));
        return obj("id", v.getIntValue("id"));
    }

    /** G4: withdraws the user's vote. */
    public Object delValueOfNot(Request r) {
        JSONObject me = state.me(r);
        JSONObject v = state.find("votes", "id", r.param("id"));
        if (v == null || !BackendState.same(v.get("uid"), me.get("id"))) {
            throw new Request.Fail(404, "no such vote");
        }
        state.table("votes").remove(v);
        return obj("result", "OK");
    }

    private JSONObject reminder(JSONObject me, Object did) {
        for (JSONObject n : state.where("reminders", "uid", me.get("id"))) {
            if (BackendState.same(n.get("eid"), did)) {
                return n;
            }
        }
        return null;
    }

    /** G5: the seckill start reminder on ("1") or off. */
    public Object switchNotify(Request r) {
        JSONObject me = state.me(r);
        JSONObject g = goodsOr404(r.param("eid"));
        JSONObject n = reminder(me, g.get("id"));
        if ("1".equals(r.param("enable")) && n == null) {
            state.table("reminders").add(obj("uid", me.get("id"), "eid", g.get("id"), "e_type", r.intParam("e_type", 1)));
        } else if (!"1".equals(r.param("enable")) && n != null) {
            state.table("reminders").remove(n);
        }
        return obj();
    }

    /** G6: a report, its fields double-encoded in "data". */
    public Object report(Request r) {
        JSONObject me = state.me(r);
        JSONObject data = JSON.parseObject(r.param("data"));
        state.table("reports").add(obj("id", state.nextId("reports"), "uid", me.get("id"), "did", data.get("did"),
                "report_type", data.get("report_type"), "report_reason", data.get("report_reason"), "time", state.now()));
        return obj();
    }

    /** G7: the share poster of a goods (kind disclosure) or of the cabbage area (cabbage_home). */
    public Object poster(Request r) {
        String kind = r.param("kind");
        String image;
        if ("cabbage_home".equals(kind)) {
            image = state.find("tags", "id", state.config.get("cabbage_tag_id")).getString("tag_image");
        } else {
            image = goodsOr404(r.param("id")).getString("image_url");
        }
        String shareCode = r.param("share_code", "");
        state.table("posters").add(obj("kind", kind, "id", r.param("id"), "share_code", shareCode, "size", r.param("size")));
        return obj("data", obj("poster_url", image + (image.contains("?") ? "&" : "?") + "poster=" + kind + "&share_code=" + shareCode,
                "thum_url", image + (image.contains("?") ? "&" : "?") + "x-oss-process=image/resize,m_mfit,h_250,w_250"));
    }

    // ---------------------------------------------------------------- 4. comments

    /** Top-level comments of an entity, newest first; main_id, when given, goes first. */
    private List<JSONObject> topComments(int eType, Object eId, int mainId) {
        List<JSONObject> top = new ArrayList<>();
        JSONObject first = null;
        for (JSONObject c : state.where("comments", "e_id", eId)) {
            if (c.getIntValue("e_type") == eType && c.getIntValue("main_id") == 0) {
                if (mainId != 0 && c.getIntValue("id") == mainId) {
                    first = c;
                } else {
                    top.add(c);
                }
            }
        }
        BackendState.newestFirst(top, "time");
        if (first != null) {
            top.add(0, first);
        }
        return top;
    }

    private JSONObject comment(JSONObject c, JSONObject me) {
        JSONObject author = state.user(c.get("uid"));
        JSONArray children = new JSONArray();
        List<JSONObject> replies = state.where("comments", "main_id", c.get("id"));
        for (JSONObject reply : replies) {
            JSONObject replier = state.user(reply.get("uid"));
            JSONObject parent = state.find("comments", "id", reply.get("parent_id"));
            JSONObject receiver = parent == null ? null : state.user(parent.get("uid"));
            children.add(obj("id", reply.getIntValue("id"), "uid", reply.getIntValue("uid"), "e_type", reply.getIntValue("e_type"),
                    "e_id", reply.getIntValue("e_id"), "parent_id", reply.getIntValue("parent_id"), "main_id", reply.getIntValue("main_id"),
                    "content", reply.getIntValue("del") == 1 ? "该评论已删除" : reply.getString("content"),
                    "like_num", likes(reply), "liked", liked(reply, me) ? 1 : 0,
                    "create_time", reply.getLongValue("time"), "time", state.timeString(reply.getLongValue("time")),
                    "replier_nick", replier == null ? "" : replier.getString("name"),
                    "receiver_nick", receiver == null ? "" : receiver.getString("name"),
                    "reply", reply.getIntValue("parent_id") != reply.getIntValue("main_id") ? 1 : 0, "del", reply.getIntValue("del")));
        }
        return obj("id", c.getIntValue("id"), "uid", c.getIntValue("uid"), "e_type", c.getIntValue("e_type"), "e_id", c.getIntValue("e_id"),
                "parent_id", c.getIntValue("parent_id"), "main_id", c.getIntValue("main_id"),
                "content", c.getIntValue("del") == 1 ? "该评论已删除" : c.getString("content"),
                "like_num", likes(c), "liked", liked(c, me) ? 1 : 0,
                "create_time", c.getLongValue("time"), "time", state.timeString(c.getLongValue("time")),
                "icon", author == null ? "" : author.getString("avatar"), "nick", author == null ? "" : author.getString("name"),
                "count", replies.size(), "del", c.getIntValue("del"), "children", children);
    }

    private int likes(JSONObject c) {
        return state.where("comment_likes", "cid", c.get("id")).size();
    }

    private boolean liked(JSONObject c, JSONObject me) {
        if (me == null) {
            return false;
        }
        for (JSONObject l : state.where("comment_likes", "cid", c.get("id"))) {
            if (BackendState.same(l.get("uid"), me.get("id"))) {
                return true;
            }
        }
        return false;
    }

    /** G8: comments of an entity with their replies, 10 a page. */
    public Object commentList(Request r) {
        JSONObject me = state.userOrNull(r);
        List<JSONObject> top = topComments(r.intParam("e_type", 1), r.param("e_id"), r.intParam("main_id", 0));
        int mark = r.intParam("page_mark", 0);
        JSONArray result = new JSONArray();
        for (JSONObject c : BackendState.page(top, mark, 10)) {
            result.add(comment(c, me));
        }
        return obj("page_mark", mark + result.size(), "total", top.size(), "result", result);
    }

    /** G9: a comment, or a reply (parent_id/main_id); the replied-to author gets a message. */
    public Object commentAdd(Request r) {
        JSONObject me = state.me(r);
        JSONObject c = addComment(me, r.intParam("e_type", 1), r.intParam("e_id", 0), r.intParam("parent_id", 0),
                r.intParam("main_id", 0), r.param("content", ""));
        return obj("id", c.getIntValue("id"));
    }

    private JSONObject addComment(JSONObject me, int eType, int eId, int parentId, int mainId, String content) {
        JSONObject parent = parentId == 0 ? null : state.find("comments", "id", parentId);
        if (parent != null && mainId == 0) {
            mainId = parent.getIntValue("main_id") == 0 ? parentId : parent.getIntValue("main_id");
        }
        JSONObject c = obj("id", state.nextId("comments"), "uid", me.get("id"), "e_type", eType, "e_id", eId,
                "parent_id", parentId, "main_id", mainId, "content", content, "del", 0, "time", state.now());
        state.table("comments").add(c);
        if (parent != null && !BackendState.same(parent.get("uid"), me.get("id"))) {
            message(parent.get("uid"), me, 0, "回复了你的评论", c, parent.getString("content"), content);
        }
        return c;
    }

    private void message(Object to, JSONObject from, int type, String title, JSONObject c, String mine, String reply) {
        state.table("messages").add(obj("id", state.nextId("messages"), "uid", to, "message_type", type, "message_title", title,
                "from_uid", from.get("id"), "e_type", c.getIntValue("e_type"), "eid", c.getIntValue("e_id"),
                "main_id", c.getIntValue("main_id") == 0 ? c.getIntValue("id") : c.getIntValue("main_id"),
                "del", 0, "my_comments", mine, "reply_comments", reply, "read", 0, "time", state.now()));
    }

    /** G10: like ("1") or unlike a comment; a new like tells the author. */
    public Object commentLike(Request r) {
        JSONObject me = state.me(r);
        JSONObject c = state.find("comments", "id", r.param("cid"));
        if (c == null) {
            throw new Request.Fail(404, "no such comment");
        }
        JSONObject mine = null;
        for (JSONObject l : state.where("comment_likes", "cid", c.get("id"))) {
            if (BackendState.same(l.get("uid"), me.get("id"))) {
                mine = l;
            }
        }
        if ("1".equals(r.param("status")) && mine == null) {
            state.table("comment_likes").add(obj("cid", c.get("id"), "uid", me.get("id")));
            if (!BackendState.same(c.get("uid"), me.get("id"))) {
                message(c.get("uid"), me, 1, "赞了你的评论", c, c.getString("content"), "");
            }
        } else if (!"1".equals(r.param("status")) && mine != null) {
            state.table("comment_likes").remove(mine);
        }
        return obj();
    }

    /** G11: deletes one's own comment (its replies stay under a "deleted" placeholder). */
    public Object commentDelete(Request r) {
        JSONObject me = state.me(r);
        JSONObject c = state.find("comments", "id", r.param("id"));
        if (c == null || !BackendState.same(c.get("uid"), me.get("id"))) {
            throw new Request.Fail(404, "no such comment");
        }
        c.put("del", 1);
        return obj();
    }

    /** Reports a comment ({"cid"}), once per user. */
    public Object commentReport(Request r) {
        JSONObject me = state.me(r);
        JSONObject c = state.find("comments", "id", r.param("cid"));
        if (c == null) {
            throw new Request.Fail(404, "no such comment");
        }
        for (JSONObject report : state.where("comment_reports", "cid", c.get("id"))) {
            if (BackendState.same(report.get("uid"), me.get("id"))) {
                return obj();
            }
        }
        state.table("comment_reports").add(obj("cid", c.get("id"), "uid", me.get("id"), "time", state.now()));
        return obj();
    }

    /** G13 (legacy screen): comments of a goods, flat, 20 a page. */
    public Object legacyComments(Request r) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject c : state.where("comments", "e_id", r.param("did"))) {
            if (c.getIntValue("e_type") == 1 && c.getIntValue("del") == 0) {
                all.add(c);
            }
        }
        BackendState.newestFirst(all, "time");
        int mark = r.intParam("page_mark", 0);
        JSONArray data = new JSONArray();
        for (JSONObject c : BackendState.page(all, mark, 20)) {
            JSONObject author = state.user(c.get("uid"));
            JSONObject parent = state.find("comments", "id", c.get("parent_id"));
            JSONObject parentAuthor = parent == null ? null : state.user(parent.get("uid"));
            data.add(obj("id", c.get("id"), "user_name", author == null ? "" : author.getString("name"),
                    "user_avatar", author == null ? "" : author.getString("avatar"), "content", c.getString("content"),
                    "parent_id", c.getIntValue("parent_id"), "parent_uname", parentAuthor == null ? "" : parentAuthor.getString("name"),
                    "parent_content", parent == null ? "" : parent.getString("content")));
        }
        return obj("page_mark", mark + data.size(), "data", data);
    }

    /** G14 (legacy screen): form parent_id, content. */
    public Object legacyComment(Request r) {
        JSONObject me = state.me(r);
        JSONObject g = goodsOr404(r.param("did"));
        JSONObject c = addComment(me, 1, g.getIntValue("id"), r.intParam("parent_id", 0), 0, r.param("content", ""));
        return obj("id", c.getIntValue("id"));
    }

    // ---------------------------------------------------------------- 5. collections, footprints

    /** F1 */
    public Object collect(Request r) {
        JSONObject me = state.me(r);
        JSONObject g = goodsOr404(r.param("did"));
        if (!state.collected(me, g.get("id"))) {
            state.table("collections").add(obj("uid", me.get("id"), "did", g.get("id"), "time", state.now()));
        }
        return obj();
    }

    /** F2: dids may list several, comma-separated. */
    public Object uncollect(Request r) {
        JSONObject me = state.me(r);
        for (String did : r.param("dids", "").split(",")) {
            removeRows("collections", me, did.trim());
        }
        return obj();
    }

    /** F3: the user's collections, latest first, 10 a page. */
    public Object collections(Request r) {
        return goodsPage(r, "collections");
    }

    /** F4: the body is the did as plain text. */
    public Object deleteCollection(Request r) {
        JSONObject me = state.me(r);
        for (String did : r.body.split(",")) {
            removeRows("collections", me, did.trim());
        }
        return obj();
    }

    /** F5: the goods the user looked at, latest first, 10 a page. */
    public Object footprints(Request r) {
        return goodsPage(r, "footprints");
    }

    /** F6 */
    public Object deleteFootprint(Request r) {
        JSONObject me = state.me(r);
        for (String did : r.body.split(",")) {
            removeRows("footprints", me, did.trim());
        }
        return obj();
    }

    private Object goodsPage(Request r, String table) {
        JSONObject me = state.me(r);
        List<JSONObject> rows = BackendState.newestFirst(state.where(table, "uid", me.get("id")), "time");
        int mark = r.intParam("page_mark", 0);
        List<JSONObject> page = BackendState.page(rows, mark, 10);
        JSONArray data = new JSONArray();
        for (JSONObject row : page) {
            JSONObject g = state.goods(row.get("did"));
            if (g != null) {
                data.add(state.goodsRow(g, me));
            }
        }
        return obj("page_mark", String.valueOf(mark + page.size()), "data", data);
    }

    private void removeRows(String table, JSONObject me, Object did) {
        for (JSONObject row : state.where(table, "uid", me.get("id"))) {
            if (BackendState.same(row.get("did"), did)) {
                state.table(table).remove(row);
            }
        }
    }
}
