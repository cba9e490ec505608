/*
 * Stand-in for the app's backend: login and user endpoints, start-up, version and
 * tracking calls, the message inbox and following users.
 */
package com.valrenia.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.valrenia.backend.BackendState.obj;

public class UserApi {

    private static final String[] NOTICES = {"app_sign_notify", "my_subscription_notice", "god_prices_notice"};

    private final BackendState state;

    UserApi(BackendState state) {
        this.state = state;
    }

    // ---------------------------------------------------------------- 1. login / user

    /** L1: a WeChat auth code logs its user in (a code never seen registers a new user). */
    public Object wechatLogin(Request r) {
        String code = r.param("code");
        JSONObject user = state.find("users", "wx_code", code);
        int isNew = 0;
        if (user == null) {
            int id = state.nextId("users");
            user = obj("id", id, "wx_code", code, "name", "微信用户" + id,
                    "avatar", state.config.getString("default_avatar"), "sex", "0", "phone", "", "coin", 0,
                    "autograph", "", "invite_code", "I" + id, "created", state.now());
            state.table("users").add(user);
            isNew = 1;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        state.table("sessions").add(obj("token", token, "uid", user.get("id"), "created", state.now()));
        return obj("token", token, "uid", String.valueOf(user.get("id")),
                "phone", user.getString("phone") == null ? "" : user.getString("phone"), "isNew", isNew);
    }

    /** L2 */
    public Object profile(Request r) {
        return state.userInfo(state.me(r));
    }

    /** L3: the push device id of the logged-in user. */
    public Object addDevice(Request r) {
        JSONObject user = state.me(r);
        user.put("device_num", r.param("device_num"));
        return obj();
    }

    /** L4: a user's profile; uid 0 is the logged-in user. */
    public Object detail(Request r) {
        return state.userInfo(userOrMe(r));
    }

    /** L5: a user's published disclosures, 10 a page. */
    public Object disclosures(Request r) {
        JSONObject user = userOrMe(r);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject g : state.publicGoods()) {
            if (BackendState.same(g.get("uid"), user.get("id"))) {
                mine.add(g);
            }
        }
        int mark = r.intParam("page_mark", 0);
        JSONArray data = new JSONArray();
        for (JSONObject g : BackendState.page(mine, mark, 10)) {
            Object did = g.get("id");
            data.add(obj("did", String.valueOf(did), "title", g.getString("title"), "image_url", g.getString("image_url"),
                    "purchase_way", g.getString("purchase_way"), "timestamp", g.getLongValue("timestamp"),
                    "collection_count", state.collectionCount(did), "comment_count", state.commentCount(did)));
        }
        return obj("page_mark", mark + data.size(), "data", data);
    }

    private JSONObject userOrMe(Request r) {
        String uid = r.param("uid");
        if ("0".equals(uid)) {
            return state.me(r);
        }
        JSONObject user = state.user(uid);
        if (user == null) {
            throw new Request.Fail(404, "no such user");
        }
        return user;
    }

    /** L6: another user's page header. */
    public Object userPage(Request r) {
        JSONObject user = userOrMe(r);
        JSONObject me = state.userOrNull(r);
        Object uid = user.get("id");
        int collections = 0;
        int sold = 0;
        for (JSONObject g : state.where("goods", "uid", uid)) {
            collections += state.collectionCount(g.get("id"));
            for (JSONObject o : state.where("orders", "did", g.get("id"))) {
                if (o.getLongValue("pay_time") > 0) {
                    sold++;
                }
            }
        }
        return obj("id", String.valueOf(uid), "nick", user.getString("name"), "icon", user.getString("avatar"),
                "has_followed", me != null && follows(me.get("id"), uid),
                "fans_count", String.valueOf(state.where("follows", "uid", uid).size()),
                "collection_count", String.valueOf(collections), "sell_count", String.valueOf(sold),
                "autograph", user.getString("autograph") == null ? "" : user.getString("autograph"));
    }

    /** L7 */
    public Object editAutograph(Request r) {
        state.me(r).put("autograph", r.param("autograph", ""));
        return obj();
    }

    /** L8: notification switches, or the reset of the unread message count. */
    public Object addExpand(Request r) {
        JSONObject user = state.me(r);
        String type = r.param("type");
        if ("message_num".equals(type)) {
            for (JSONObject m : state.where("messages", "uid", user.get("id"))) {
                m.put("read", 1);
            }
        } else {
            notices(user).put(type, r.intParam("value", 0));
        }
        return obj();
    }

    /** L9 */
    public Object noticeList(Request r) {
        JSONObject notices = notices(state.me(r));
        JSONObject answer = obj();
        for (String key : NOTICES) {
            answer.put(key, notices.getIntValue(key));
        }
        return answer;
    }

    private JSONObject notices(JSONObject user) {
        JSONObject notices = user.getJSONObject("notices");
        if (notices == null) {
            notices = obj("app_sign_notify", 1, "my_subscription_notice", 1, "god_prices_notice", 1);
            user.put("notices", notices);
        }
        return notices;
    }

    // ---------------------------------------------------------------- 13. start-up, version, tracking

    /** The app configuration the main screen loads at start (model.AppConfig). */
    public Object appConfig(Request r) {
        JSONObject answer = new JSONObject(true);
        answer.putAll(state.config.getJSONObject("app_config"));
        answer.put("is_activity_time", state.config.getBooleanValue("is_activity_time"));
        JSONObject user = state.userOrNull(r);
        int unread = 0;
        if (user != null) {
            for (JSONObject m : state.where("messages", "uid", user.get("id"))) {
                if (m.getIntValue("read") == 0) {
                    unread++;
                }
            }
        }
        answer.put("message_num", String.valueOf(unread));
        return answer;
    }

    /** M1: offers the latest release when the app's version code is older (and, for automatic checks, not put off). */
    public Object checkVersion(Request r) {
        JSONObject release = state.config.getJSONObject("release");
        int version = r.intParam("version", 0);
        int latest = release.getIntValue("version_code");
        boolean putOff = r.intParam("is_auto", 0) == 1
                && state.find("reminded_versions", "session", session(r) + "/" + version) != null;
        JSONObject answer = new JSONObject(true);
        answer.putAll(release);
        answer.put("target_version", release.getString("version_name"));
        answer.put("target_build", String.valueOf(latest));
        answer.put("update", version < latest ? "1" : "0");
        answer.put("is_pop", version < latest && !putOff ? 1 : 0);
        return answer;
    }

    /** M2: "later" on the update dialog; automatic checks from this device skip this version. */
    public Object remindVersion(Request r) {
        state.table("reminded_versions").add(obj("session", session(r) + "/" + r.intParam("version", 0)));
        return obj();
    }

    private String session(Request r) {
        String device = r.header("mich");
        return device != null ? device : r.header("session-id");
    }

    /** H1: the home floating ad. */
    public Object floatWindow(Request r) {
        JSONArray answer = new JSONArray();
        for (JSONObject ad : state.table("float_ads")) {
            if (ad.getLongValue("start") <= state.now() && ad.getLongValue("end") > state.now()) {
                answer.add(obj("img", ad.getString("img"), "native_url", ad.getString("native_url"),
                        "track_info", ad.getString("track_info")));
            }
        }
        return answer;
    }

    /** M3: whether the campaign of a type (0 goods detail, 1 confirm order) is running now. */
    public Object rankTime(Request r) {
        int type = r.intParam("type", 0);
        boolean running = false;
        for (JSONObject a : state.where("campaigns", "type", type)) {
            running |= a.getLongValue("start") <= state.now() && a.getLongValue("end") > state.now();
        }
        return obj("result", running);
    }

    /** M4: the first-install report. */
    public Object installed(Request r) {
        state.table("installs").add(obj("session", session(r), "channel", r.header("channel"), "time", state.now()));
        return obj();
    }

    /** M5 */
    public Object shareInc(Request r) {
        JSONObject user = state.userOrNull(r);
        state.table("shares").add(obj("uid", user == null ? null : user.get("id"), "type", r.param("type"),
                "entity_id", r.param("entity_id"), "share_code", r.param("share_code"), "time", state.now()));
        return obj();
    }

    /** M6 */
    public Object eventTrack(Request r) {
        JSONObject event = new JSONObject(true);
        event.putAll(r.json());
        event.put("time", state.now());
        state.table("events").add(event);
        return obj();
    }

    /** M7: the test screen's category modules (one per category, with its goods). */
    public Object categoryModules(Request r) {
        JSONArray data = new JSONArray();
        for (JSONObject c : state.table("categories")) {
            JSONArray goods = new JSONArray();
            for (JSONObject g : state.publicGoods()) {
                if (BackendState.same(g.get("category_id"), c.get("id"))) {
                    goods.add(obj("title", g.getString("title"), "imgURL", g.getString("image_url")));
                }
            }
            data.add(obj("moduleTitle", c.getString("name"), "dataList", goods));
        }
        return obj("data", data);
    }

    // ---------------------------------------------------------------- 10. messages

    /** N1: the inbox, newest first, page_mark = id of the last row of the previous page. */
    public Object messages(Request r) {
        JSONObject user = state.me(r);
        List<String> types = r.params("message_type_list");
        int mark = r.intParam("page_mark", 0);
        int size = r.intParam("page_size", 5);
        List<JSONObject> rows = BackendState.newestFirst(state.where("messages", "uid", user.get("id")), "id");
        JSONArray result = new JSONArray();
        for (JSONObject m : rows) {
            if (result.size() >= size) {
                break;
            }
            if ((mark > 0 && m.getIntValue("id") >= mark)
                    || (!types.isEmpty() && !types.contains(String.valueOf(m.getIntValue("message_type"))))) {
                continue;
            }
            JSONObject row = new JSONObject(true);
            row.putAll(m);
            row.remove("uid");
            row.remove("time");
            row.put("create_time", BackendState.date(m.getLongValue("time"), "yyyy-MM-dd HH:mm"));
            JSONObject from = state.user(m.get("from_uid"));
            if (from != null) {
                row.put("icon", from.getString("avatar"));
                row.put("nick", from.getString("name"));
            }
            JSONObject g = m.getIntValue("e_type") == 1 ? state.goods(m.get("eid")) : null;
            if (g != null) {
                row.put("e_title", g.getString("title"));
                row.put("e_image", g.getString("image_url"));
            }
            result.add(row);
        }
        return obj("result", result);
    }

    // ---------------------------------------------------------------- 12. follow

    /** The users uid follows. */
    public Object followed(Request r) {
        JSONObject me = state.me(r);
        Object uid = r.param("uid", String.valueOf(me.get("id")));
        JSONArray answer = new JSONArray();
        for (JSONObject f : state.where("follows", "follower", uid)) {
            JSONObject u = state.user(f.get("uid"));
            if (u != null) {
                answer.add(obj("id", String.valueOf(u.get("id")), "nick", u.getString("name"), "icon", u.getString("avatar"),
                        "autograph", u.getString("autograph") == null ? "" : u.getString("autograph"),
                        "has_followed", follows(me.get("id"), u.get("id"))));
            }
        }
        return answer;
    }

    /** The logged-in user follows (follow=1) or unfollows (0) uid. */
    public Object follow(Request r) {
        JSONObject me = state.me(r);
        Object target = r.param("uid");
        if (state.user(target) == null) {
            throw new Request.Fail(404, "no such user");
        }
        boolean follow = r.intParam("follow", 1) == 1;
        boolean already = follows(me.get("id"), target);
        if (follow && !already && !BackendState.same(me.get("id"), target)) {
            state.table("follows").add(obj("uid", Integer.valueOf(String.valueOf(target)), "follower", me.get("id"),
                    "time", state.now()));
        } else if (!follow && already) {
            for (JSONObject f : state.where("follows", "follower", me.get("id"))) {
                if (BackendState.same(f.get("uid"), target)) {
                    state.table("follows").remove(f);
                }
            }
        }
        return obj();
    }

    private boolean follows(Object follower, Object uid) {
        for (JSONObject f : state.where("follows", "follower", follower)) {
            if (BackendState.same(f.get("uid"), uid)) {
                return true;
            }
        }
        return false;
    }
}
