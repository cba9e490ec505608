/*
 * Stand-in for the app's backend: the in-memory state of the backend stand-in, loaded from
 * seed.json (one array per table: users, goods, comments, orders, ...; plus a "config" object),
 * with the lookups, paging and formatting the handlers share.
 */
package com.valrenia.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BackendState {

    final String baseUrl;
    final long startedAt = System.currentTimeMillis();
    final JSONObject config;
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();

    BackendState(File seed, String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        JSONObject root = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8"));
        JSONObject cfg = root.getJSONObject("config");
        config = cfg == null ? new JSONObject() : cfg;
        for (String name : root.keySet()) {
            Object value = root.get(name);
            if (value instanceof JSONArray) {
                List<JSONObject> rows = new ArrayList<>();
                for (Object row : (JSONArray) value) {
                    rows.add(relativeTimes((JSONObject) row));
                }
                tables.put(name, rows);
            }
        }
    }

    /**
     * Seed rows give times relative to the start (keys ending in "_ago": seconds before it,
     * "_in": seconds after it, also inside nested objects); they become epoch-millisecond fields
     * without the suffix.
     */
    private JSONObject relativeTimes(JSONObject row) {
        for (String key : new ArrayList<>(row.keySet())) {
            Object value = row.get(key);
            if (key.endsWith("_ago")) {
                row.put(key.substring(0, key.length() - 4), startedAt - row.getLongValue(key) * 1000);
                row.remove(key);
            } else if (key.endsWith("_in")) {
                row.put(key.substring(0, key.length() - 3), startedAt + row.getLongValue(key) * 1000);
                row.remove(key);
            } else if (value instanceof JSONObject) {
                relativeTimes((JSONObject) value);
            } else if (value instanceof JSONArray) {
                for (Object item : (JSONArray) value) {
                    if (item instanceof JSONObject) {
                        relativeTimes((JSONObject) item);
                    }
                }
            }
        }
        return row;
    }

    /** A table by name; created empty if the seed had none. */
    List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose field equals value (compared as text), or null. */
    JSONObject find(String table, String key, Object value) {
        for (JSONObject row : table(table)) {
            if (same(row.get(key), value)) {
                return row;
            }
        }
        return null;
    }

    List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (same(row.get(key), value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Removes the rows whose field equals value; returns how many went. */
    int remove(String table, String key, Object value) {
        int n = 0;
        for (Iterator<JSONObject> it = table(table).iterator(); it.hasNext(); ) {
            if (same(it.next().get(key), value)) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    /** A new numeric id for a table: above every id it has or had. */
    int nextId(String table) {
        int max = lastIds.containsKey(table) ? lastIds.get(table) : 0;
        for (JSONObject row : table(table)) {
            max = Math.max(max, row.getIntValue("id"));
        }
        lastIds.put(table, max + 1);
        return max + 1;
    }

    long now() {
        return System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- users and tokens

    /** The user a request's token header belongs to, or null. */
    JSONObject userOrNull(Request request) {
        String token = request.token();
        if (token == null || token.isEmpty()) {
            return null;
        }
        JSONObject session = find("sessions", "token", token);
        return session == null ? null : user(session.get("uid"));
    }

    /** The logged-in user; HTTP 401 without a valid token (the app then logs out). */
    JSONObject me(Request request) {
        JSONObject user = userOrNull(request);
        if (user == null) {
            throw new Request.Fail(401, "unauthorized");
        }
        return user;
    }

    JSONObject user(Object uid) {
        return find("users", "id", uid);
    }

    JSONObject goods(Object did) {
        return find("goods", "id", did);
    }

    // ---------------------------------------------------------------- paging and lists

    /** Rows from offset on, at most size of them. */
    static <T> List<T> page(List<T> all, int offset, int size) {
        int from = Math.max(0, Math.min(offset, all.size()));
        int to = Math.min(all.size(), from + size);
        return new ArrayList<>(all.subList(from, to));
    }

    /** Sorts rows newest first by a numeric field. */
    static List<JSONObject> newestFirst(List<JSONObject> rows, final String key) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue(key), a.getLongValue(key));
            }
        });
        return rows;
    }

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    static String date(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** "刚刚", "5分钟前", "3小时前", else the date; the way list rows show a release time. */
    String timeString(long millis) {
        long minutes = (now() - millis) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 24 * 60) {
            return (minutes / 60) + "小时前";
        }
        return date(millis, "MM-dd HH:mm");
    }

    /** A price in yuan as the app shows it: "99", "12.5". */
    static String money(double yuan) {
        if (yuan == Math.rint(yuan)) {
            return String.valueOf((long) yuan);
        }
        return String.valueOf(Math.round(yuan * 100) / 100.0);
    }

    /** Whether text contains every whitespace-separated word of a search (case-insensitive). */
    static boolean matches(String text, String words) {
        if (text == null || words == null || words.trim().isEmpty()) {
            return false;
        }
        String lower = text.toLowerCase();
        for (String word : words.trim().toLowerCase().split("\\s+")) {
            if (!lower.contains(word)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- goods as list rows

    /** Goods visible in public lists: published (status 1) or ended (-1), not deleted. */
    List<JSONObject> publicGoods() {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : table("goods")) {
            int status = status(g);
            if (status == 1 || status == -1) {
                rows.add(g);
            }
        }
        return newestFirst(rows, "timestamp");
    }

    /** A goods' status; a published goods whose buying window has closed reads -1 (ended). */
    int status(JSONObject g) {
        int status = g.getIntValue("status");
        if (status == 1 && g.containsKey("endtime") && g.getLongValue("endtime") < now()) {
            return -1;
        }
        return status;
    }

    int collectionCount(Object did) {
        return where("collections", "did", did).size();
    }

    int commentCount(Object did) {
        int n = 0;
        for (JSONObject c : where("comments", "e_id", did)) {
            if (c.getIntValue("e_type") == 1 && c.getIntValue("del") == 0) {
                n++;
            }
        }
        return n;
    }

    boolean collected(JSONObject user, Object did) {
        if (user == null) {
            return false;
        }
        for (JSONObject c : where("collections", "uid", user.get("id"))) {
            if (same(c.get("did"), did)) {
                return true;
            }
        }
        return false;
    }

    /** The user's subscription to an entity (e_type 1 goods, 2 category, 3 tag), or null. */
    JSONObject favorite(JSONObject user, int eType, Object eid) {
        if (user == null) {
            return null;
        }
        for (JSONObject f : where("favorites", "uid", user.get("id"))) {
            if (f.getIntValue("e_type") == eType && same(f.get("eid"), eid)) {
                return f;
            }
        }
        return null;
    }

    /** A goods as a list row (GoodsDetail / FeedItem / Goods beans share these keys). */
    JSONObject goodsRow(JSONObject g, JSONObject user) {
        Object did = g.get("id");
        JSONObject creator = user(g.get("uid"));
        JSONObject fav = favorite(user, 1, did);
        long timestamp = g.getLongValue("timestamp");
        double price = g.getDoubleValue("price");
        JSONObject row = obj(
                "id", String.valueOf(did),
                "did", String.valueOf(did),
                "gid", String.valueOf(did),
                "sid", fav == null ? "" : String.valueOf(fav.get("id")),
                "fav_id", fav == null ? "" : String.valueOf(fav.get("id")),
                "subscribed", fav == null ? "false" : "true",
                "isSubscribe", fav != null,
                "title", g.getString("title"),
                "image_url", g.getString("image_url"),
                "h5_image_url", g.getString("image_url"),
                "icon", g.getString("image_url"),
                "price", money(price),
                "deal_price", money(price),
                "mall", g.getString("mall"),
                "v_detail", g.getString("v_detail"),
                "rec_desc", g.getString("rec_desc"),
                "editor_rec_desc", g.getString("editor_rec_desc"),
                "recommend_desc", g.getString("editor_rec_desc"),
                "description", g.getString("rec_desc"),
                "url_string", g.getIntValue("type") == 1 ? g.getString("url")
                        : "https://url.shop.example/?jumpType=disclosureDetail&did=" + did,
                "type", g.getIntValue("type"),
                "source", g.getIntValue("source"),
                "status", status(g),
                "buy_status", g.getIntValue("buy_status"),
                "buyable", g.getIntValue("buy_status") == 1 ? 1 : 0,
                "goods_type", g.getIntValue("goods_type"),
                "is_collection", collected(user, did) ? 1 : 0,
                "collection_count", collectionCount(did),
                "comment_count", commentCount(did),
                "value_percentage", valuePercentage(did),
                "user_name", creator == null ? "" : creator.getString("name"),
                "user_icon", creator == null ? "" : creator.getString("avatar"),
                "is_editor", g.getIntValue("is_editor"),
                "timestamp", timestamp,
                "release_time", date(timestamp, "yyyy-MM-dd HH:mm"),
                "time_string", timeString(timestamp),
                "roof_placement_status", g.getIntValue("roof_placement_status"),
                "roof_placement_image", g.getString("roof_placement_image"),
                "track_info", "did_" + did);
        return row;
    }

    /** Share of 值 votes among all votes in percent, e.g. "75" (the app adds the sign); "0" without votes. */
    String valuePercentage(Object did) {
        int yes = 0;
        int all = 0;
        for (JSONObject v : where("votes", "did", did)) {
            all++;
            if ("0".equals(v.getString("value_of_not"))) {
                yes++;
            }
        }
        return String.valueOf(all == 0 ? 0 : yes * 100 / all);
    }

    /** Counts of a user as the profile shows them (all as text). */
    JSONObject userInfo(JSONObject u) {
        Object uid = u.get("id");
        int publishes = 0;
        for (JSONObject g : where("goods", "uid", uid)) {
            if (g.getIntValue("status") != 4) {
                publishes++;
            }
        }
        int orders = 0;
        int bought = 0;
        for (JSONObject o : where("orders", "uid", uid)) {
            if (!o.getBooleanValue("deleted")) {
                orders++;
                if (o.getLongValue("pay_time") > 0) {
                    bought++;
                }
            }
        }
        int unusedCoupons = 0;
        for (JSONObject c : where("coupons", "uid", uid)) {
            if (c.getIntValue("used") == 0 && c.getLongValue("end_time") > now()) {
                unusedCoupons++;
            }
        }
        return obj(
                "uid", String.valueOf(uid),
                "name", u.getString("name"),
                "avatar", u.getString("avatar"),
                "sex", u.getString("sex"),
                "phone", u.getString("phone") == null ? "" : u.getString("phone"),
                "autograph", u.getString("autograph") == null ? "" : u.getString("autograph"),
                "score", String.valueOf(u.getIntValue("coin")),
                "p_count", String.valueOf(publishes),
                "c_count", String.valueOf(where("collections", "uid", uid).size()),
                "o_count", String.valueOf(orders),
                "buy_c", String.valueOf(bought),
                "r_count", String.valueOf(unusedCoupons),
                "b_count", String.valueOf(where("footprints", "uid", uid).size()),
                "r_rate", u.getString("r_rate") == null ? "0" : u.getString("r_rate"),
                "fans_count", String.valueOf(where("follows", "uid", uid).size()),
                "follow_count", String.valueOf(where("follows", "follower", uid).size()),
                "subscribe_num", String.valueOf(where("favorites", "uid", uid).size()),
                "member", isMember(u) ? 1 : 0,
                "member_endtime", u.getLongValue("member_endtime"),
                "member_card", u.getString("member_card") == null ? "" : u.getString("member_card"),
                "member_card_gift_endtime", u.getLongValue("member_card_gift_endtime"),
                "code", u.getString("invite_code"),
                "is_activity_time", config.getBooleanValue("is_activity_time"));
    }

    boolean isMember(JSONObject u) {
        return u != null && u.getLongValue("member_endtime") > now();
    }

    /** Adds coins to (or, negative, takes them from) a user and logs it for the coin record. */
    void addCoins(JSONObject user, int coins, String type) {
        user.put("coin", user.getIntValue("coin") + coins);
        table("coin_logs").add(obj("id", nextId("coin_logs"), "uid", user.get("id"), "coin", coins,
                "type", type, "time", now()));
    }
}
