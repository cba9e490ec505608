/*
 * Stand-in for the app's backend: home channels (cabbage-price area, topics) and
 * search.
 */
package com.valrenia.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.valrenia.backend.BackendState.obj;

public class FeedApi {

    /** A Taobao password in pasted text, e.g. ￥AbC123xyz￥. */
    private static final Pattern TKL = Pattern.compile("[￥€$¢₳]([A-Za-z0-9]{8,14})[￥€$¢₳]");

    private final BackendState state;

    FeedApi(BackendState state) {
        this.state = state;
    }

    // ---------------------------------------------------------------- 2. cabbage-price area, topics

    /** H2: cabbage goods, still running ones first, 10 a page split into the two lists. */
    public Object cabbageList(Request r) {
        List<JSONObject> running = new ArrayList<>();
        List<JSONObject> ended = new ArrayList<>();
        for (JSONObject g : state.publicGoods()) {
            if (g.getIntValue("cabbage") == 1) {
                (state.status(g) == 1 ? running : ended).add(g);
            }
        }
        List<JSONObject> all = new ArrayList<>(running);
        all.addAll(ended);
        int mark = r.intParam("page_mark", 0);
        JSONArray effective = new JSONArray();
        JSONArray overdue = new JSONArray();
        List<JSONObject> page = BackendState.page(all, mark, 10);
        for (JSONObject g : page) {
            Object did = g.get("id");
            JSONObject item = obj("id", String.valueOf(did), "icon_sign", g.getString("icon_sign"), "image", g.getString("image_url"),
                    "mall", g.getString("mall"), "rate", g.getDoubleValue("rate") == 0 ? 1.0 : g.getDoubleValue("rate"),
                    "title", g.getString("title"), "type", g.getIntValue("type"), "v_detail", g.getString("v_detail"),
                    "editor_rec_desc", g.getString("editor_rec_desc"), "free_post", g.getIntValue("free_post"),
                    // the coupon's value in fen (the grid shows coupon / 100 as "N元券"), "" or "0" for none
                    "coupon", g.getString("coupon"),
                    "url_string", "https://url.shop.example/?jumpType=disclosureDetail&did=" + did,
                    "track_info", "cabbage_" + did);
            (state.status(g) == 1 ? effective : overdue).add(item);
        }
        return obj("page_mark", mark + page.size(),
                "result", obj("effective_selected_cabbage", effective, "overdue_selected_cabbage", overdue));
    }

    /** H3: today's cabbage pick, the newest cabbage article. */
    public Object cabbageToday(Request r) {
        List<JSONObject> articles = BackendState.newestFirst(new ArrayList<>(state.table("articles")), "timestamp");
        if (articles.isEmpty()) {
            return obj();
        }
        JSONObject a = articles.get(0);
        return obj("time_string", BackendState.date(a.getLongValue("timestamp"), "MM月dd日"),
                "editor_rec", a.getString("editor_rec_desc"), "title", a.getString("title"), "image", a.getString("image_url"),
                "copywriting", a.getString("copywriting"), "url_string", a.getString("url_string"),
                "v_detail", a.getString("v_detail"), "share_image", a.getString("image_url"));
    }

    /** H4: cabbage articles, newest first, 20 a page. */
    public Object articleRecommend(Request r) {
        state.me(r);
        List<JSONObject> articles = BackendState.newestFirst(new ArrayList<>(state.table("articles")), "timestamp");
        int mark = r.intParam("page_mark", 0);
        JSONArray result = new JSONArray();
        for (JSONObject a : BackendState.page(articles, mark, 20)) {
            result.add(obj("aid", String.valueOf(a.get("id")), "title", a.getString("title"), "image_url", a.getString("image_url"),
                    "mall", a.getString("mall"), "v_detail", a.getString("v_detail"), "url_string", a.getString("url_string"),
                    "time_string", state.timeString(a.getLongValue("timestamp")), "buy_status", a.getIntValue("buy_status"),
                    "editor_rec_desc", a.getString("editor_rec_desc"), "track_info", "article_" + a.get("id")));
        }
        return obj("page_mark", mark + result.size(), "result", result);
    }

    /** H5: the cabbage tag and whether the user subscribes to it. */
    public Object subscriptionInfo(Request r) {
        JSONObject user = state.me(r);
        JSONObject tag = state.find("tags", "id", state.config.get("cabbage_tag_id"));
        JSONObject fav = state.favorite(user, 3, tag.get("id"));
        return obj("tag_image", tag.getString("tag_image"), "desc", tag.getString("description"), "tag_name", tag.getString("tag_name"),
                "result", fav != null, "id", fav == null ? 0 : fav.getIntValue("id"),
                "eid", tag.getIntValue("id"), "e_type", 3,
                "share_title", tag.getString("share_title"), "share_image", tag.getString("tag_image"));
    }

    /** H6: a topic page with its goods groups. */
    public Object topic(Request r) {
        JSONObject t = state.find("topics", "id", r.param("tid"));
        if (t == null) {
            throw new Request.Fail(404, "no such topic");
        }
        JSONArray groups = new JSONArray();
        for (Object o : t.getJSONArray("groups")) {
            JSONObject group = (JSONObject) o;
            JSONArray goods = new JSONArray();
            for (Object did : group.getJSONArray("dids")) {
                JSONObject g = state.goods(did);
                if (g != null) {
                    goods.add(obj("did", String.valueOf(did), "title", g.getString("title"), "image_url", g.getString("image_url"),
                            "mall", g.getString("mall"), "price", BackendState.money(g.getDoubleValue("price")),
                            "recommend_desc", g.getString("editor_rec_desc"), "source", g.getIntValue("source"),
                            "status", state.status(g), "buy_status", g.getIntValue("buy_status")));
                }
            }
            groups.add(obj("title_url", group.getString("title_url"), "goods_store_detail", goods));
        }
        return obj("id", String.valueOf(t.get("id")), "title", t.getString("title"), "description", t.getString("description"),
                "images_url", t.getJSONArray("images_url"), "view_style", t.getIntValue("view_style"),
                "invite_title", t.getString("invite_title"), "invite_description", t.getString("invite_description"),
                "invite_image", t.getString("invite_image"), "topic_groups", groups);
    }

    // ---------------------------------------------------------------- 3. search

    /** Q1: the most searched words (seeded counts plus the searches made since). */
    public Object hotSearch(Request r) {
        List<JSONObject> words = new ArrayList<>(state.table("hot_words"));
        Collections.sort(words, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.getIntValue("count") - a.getIntValue("count");
            }
        });
        JSONArray result = new JSONArray();
        for (JSONObject w : BackendState.page(words, 0, 10)) {
            result.add(obj("hot_words", w.getString("word"), "track_info", "hot_" + w.getString("word")));
        }
        return obj("result", result);
    }

    /** Q2: words (type 0: categories, tags, hot words) and goods (type 1) matching what is typed. */
    public Object associationalWord(Request r) {
        String word = r.param("word", "");
        JSONArray result = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject c : state.table("categories")) {
            addWord(result, seen, c.getString("name"), word);
        }
        for (JSONObject t : state.table("tags")) {
            addWord(result, seen, t.getString("tag_name"), word);
        }
        for (JSONObject w : state.table("hot_words")) {
            addWord(result, seen, w.getString("word"), word);
        }
        int goods = 0;
        for (JSONObject g : state.publicGoods()) {
            if (goods < 5 && state.status(g) == 1 && BackendState.matches(g.getString("title"), word)) {
                result.add(obj("word", g.getString("title"), "type", 1, "did", String.valueOf(g.get("id")),
                        "track_info", "assoc_" + g.get("id")));
                goods++;
            }
        }
        return obj("result", result);
    }

    private void addWord(JSONArray result, List<String> seen, String candidate, String word) {
        if (BackendState.matches(candidate, word) && !seen.contains(candidate)) {
            seen.add(candidate);
            result.add(obj("word", candidate, "type", 0, "did", "", "track_info", "assoc_" + candidate));
        }
    }

    /**
     * Q3: a submitted search. A cipher word gives its red packet once per user (code 1, 401 when not
     * logged in); anything else, or a cipher already claimed, is a normal search (code 0).
     */
    public Object cipherCoupon(Request r) {
        String word = r.param("word", "").trim();
        JSONObject cipher = state.find("cipher_words", "word", word);
        if (cipher != null) {
            JSONObject user = state.userOrNull(r);
            if (user == null) {
                return obj("code", 401, "img", new JSONArray());
            }
            String claim = user.get("id") + "/" + word;
            if (state.find("cipher_claims", "claim", claim) == null) {
                state.table("cipher_claims").add(obj("claim", claim));
                JSONObject coupon = cipher.getJSONObject("coupon");
                JSONObject c = new JSONObject(true);
                c.putAll(coupon);
                c.remove("days");
                c.put("id", state.nextId("coupons"));
                c.put("coupon_code", "CP" + c.get("id") + user.get("id"));
                c.put("uid", user.get("id"));
                c.put("used", 0);
                c.put("end_time", state.now() + coupon.getLongValue("days") * 86400000L);
                state.table("coupons").add(c);
                return obj("code", 1, "img", cipher.getJSONArray("img"));
            }
        }
        if (!word.isEmpty()) {
            JSONObject hot = state.find("hot_words", "word", word);
            if (hot == null) {
                state.table("hot_words").add(obj("word", word, "count", 1));
            } else {
                hot.put("count", hot.getIntValue("count") + 1);
            }
        }
        return obj("code", 0, "img", new JSONArray());
    }

    /** Q4: goods matching the words (title, descriptions, mall, category), running ones first, 10 a page. */
    public Object searchByWord(Request r) {
        String word = r.param("word", "");
        JSONObject user = state.userOrNull(r);
        List<JSONObject> running = new ArrayList<>();
        List<JSONObject> ended = new ArrayList<>();
        for (JSONObject g : state.publicGoods()) {
            JSONObject category = state.find("categories", "id", g.get("category_id"));
            String text = g.getString("title") + " " + g.getString("rec_desc") + " " + g.getString("editor_rec_desc")
                    + " " + g.getString("mall") + " " + (category == null ? "" : category.getString("name"));
            if (BackendState.matches(text, word)) {
                (state.status(g) == 1 ? running : ended).add(g);
            }
        }
        running.addAll(ended);
        int mark = r.intParam("page_mark", 0);
        JSONArray result = new JSONArray();
        for (JSONObject g : BackendState.page(running, mark, 10)) {
            result.add(state.goodsRow(g, user));
        }
        return obj("page_mark", String.valueOf(mark + result.size()), "result", result);
    }

    /** Q5: categories named in the search. */
    public Object searchCategory(Request r) {
        String word = r.param("word", "");
        JSONObject user = state.userOrNull(r);
        JSONArray answer = new JSONArray();
        for (JSONObject c : state.table("categories")) {
            if (BackendState.matches(word, c.getString("name")) || BackendState.matches(c.getString("name"), word)) {
                JSONObject fav = state.favorite(user, 2, c.get("id"));
                answer.add(obj("id", String.valueOf(c.get("id")), "name", c.getString("name"), "icon", c.getString("icon"),
                        "isSubscribe", fav != null, "fav_id", fav == null ? "" : String.valueOf(fav.get("id"))));
            }
        }
        return answer;
    }

    /** Q6: price tags named in the search. */
    public Object searchGoodsTag(Request r) {
        String word = r.param("word", "");
        JSONObject user = state.userOrNull(r);
        JSONArray answer = new JSONArray();
        for (JSONObject t : state.table("tags")) {
            if (BackendState.matches(word, t.getString("tag_name")) || BackendState.matches(t.getString("tag_name"), word)) {
                JSONObject fav = state.favorite(user, 3, t.get("id"));
                answer.add(obj("id", String.valueOf(t.get("id")), "tag_name", t.getString("tag_name"),
                        "tag_image", t.getString("tag_image"), "description", t.getString("description"),
                        "isSubscribe", fav != null, "fav_id", fav == null ? "" : String.valueOf(fav.get("id"))));
            }
        }
        return answer;
    }

    /**
     * Q7: Taobao goods whose title holds the words, 20 a page. page_mark is a page number: the app
     * asks for page 1 first (0 on a refresh reads as 1) and sends back the page_mark answered.
     */
    public Object taoByTitle(Request r) {
        String title = r.param("title", "");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : state.table("tao_goods")) {
            if (BackendState.matches(t.getString("title") + " " + t.getString("shop_title"), title)) {
                found.add(t);
            }
        }
        int pageNo = Math.max(1, r.intParam("page_mark", 1));
        JSONArray result = new JSONArray();
        for (JSONObject t : BackendState.page(found, (pageNo - 1) * 20, 20)) {
            JSONObject row = new JSONObject(true);
            row.putAll(t);
            row.remove("tkl");
            result.add(row);
        }
        return obj("page_mark", pageNo + 1, "total", found.size(), "result", result);
    }

    /**
     * Q8: pasted text. A known Taobao password gives its goods (short_url); an unknown password,
     * type 1 (no goods); other text becomes a title search (search_title); blank text, type 2.
     */
    public Object taoByTkl(Request r) {
        String text = r.param("keyword", "").trim();
        Matcher m = TKL.matcher(text);
        if (m.find()) {
            JSONObject t = state.find("tao_goods", "tkl", m.group(1));
            if (t == null) {
                return obj("type", 1, "short_url", "", "search_title", "");
            }
            JSONObject answer = new JSONObject(true);
            answer.putAll(t);
            answer.remove("tkl");
            answer.put("short_url", t.getString("coupon_share_url"));
            answer.put("search_title", "");
            answer.put("type", 0);
            return answer;
        }
        if (text.isEmpty()) {
            return obj("type", 2, "short_url", "", "search_title", "");
        }
        return obj("type", 0, "short_url", "", "search_title", text.length() > 30 ? text.substring(0, 30) : text);
    }

    /** Q9: the best-selling goods on sale (paid units), 20 a page. */
    public Object hotSell(Request r) {
        List<JSONObject> goods = new ArrayList<>();
        for (JSONObject g : state.publicGoods()) {
            if (state.status(g) == 1 && g.getIntValue("type") == 0 && g.getIntValue("buy_status") == 1) {
                goods.add(g);
            }
        }
        final java.util.Map<Object, Integer> sold = new java.util.HashMap<>();
        for (JSONObject o : state.table("orders")) {
            if (o.getLongValue("pay_time") > 0) {
                String did = String.valueOf(o.get("did"));
                sold.put(did, (sold.containsKey(did) ? sold.get(did) : 0) + o.getIntValue("num"));
            }
        }
        Collections.sort(goods, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                Integer sa = sold.get(String.valueOf(a.get("id")));
                Integer sb = sold.get(String.valueOf(b.get("id")));
                return (sb == null ? 0 : sb) - (sa == null ? 0 : sa);
            }
        });
        int mark = r.intParam("page_mark", 0);
        JSONArray result = new JSONArray();
        for (JSONObject g : BackendState.page(goods, mark, 20)) {
            result.add(obj("id", String.valueOf(g.get("id")), "title", g.getString("title"), "image_url", g.getString("image_url"),
                    "rec_desc", g.getString("rec_desc"), "editor_rec_desc", g.getString("editor_rec_desc"),
                    "deal_price", BackendState.money(g.getDoubleValue("price")), "mall", g.getString("mall"),
                    "icon_sign", 0, "goods_type", g.getIntValue("goods_type"), "time_string", state.timeString(g.getLongValue("timestamp")),
                    "create_time", BackendState.date(g.getLongValue("timestamp"), "yyyy-MM-dd HH:mm"), "track_info", "hot_" + g.get("id")));
        }
        return obj("page_mark", mark + result.size(), "result", result);
    }
}
