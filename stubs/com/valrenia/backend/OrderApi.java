/*
 * Stand-in for the app's backend: buy-for-me orders and payment, addresses and ID cards, coupons
 * and coins, and the daily sign-in records and prize.
 *
 * An order's state is the pair (status, buy_status) that the order detail screen reads, and
 * combin_status = status * 100 + buy_status (the codes the app labels): 7/1 created and 7/2
 * submitted (待支付), 4/1 paid (已支付), 4/4 buyer took it (买手已接单), 4/2 buyer ordered (买手已下单),
 * 4/3 shipped (商家已发货), 5/7 received (待评价), 8/7 rated (已评价), 6/1 refunding (正在退款),
 * 10/1 refunded (已退款), 0/1 cancelled (已取消), 11/1 not paid in time (超时未支付). The order
 * list uses its own status codes (see listStatus).
 *
 * Nothing here takes money: the payment endpoints hand out payment requests, and an order only
 * becomes paid here when nothing is left to pay (coins and coupons cover it); pay_succeed, the
 * client's own "paid" notice, is not proof of payment.
 */
package com.valrenia.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.valrenia.backend.BackendState.money;
import static com.valrenia.backend.BackendState.obj;

public class OrderApi {

    private static final long PAY_WINDOW = 30 * 60 * 1000L;
    private static final int COINS_PER_YUAN = 100;

    private final BackendState state;

    OrderApi(BackendState state) {
        this.state = state;
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject myOrder(Request r, JSONObject me) {
        JSONObject o = state.find("orders", "sn", r.param("sn"));
        if (o == null || !BackendState.same(o.get("uid"), me.get("id")) || o.getBooleanValue("deleted")) {
            throw new Request.Fail(404, "no such order");
        }
        expire(o);
        return o;
    }

    /** An unpaid order past its pay window closes (超时未支付). */
    private void expire(JSONObject o) {
        if (o.getIntValue("status") == 7 && o.getLongValue("end_time") < state.now()) {
            setState(o, 11, 1);
        }
    }

    private void setState(JSONObject o, int status, int buyStatus) {
        o.put("status", status);
        o.put("buy_status", buyStatus);
    }

    private static String label(int combin) {
        switch (combin) {
            case 701: case 702: return "待支付";
            case 401: return "已支付";
            case 404: return "买手已接单";
            case 402: return "买手已下单";
            case 403: return "商家已发货";
            case 507: return "待评价";
            case 807: return "已评价";
            case 601: return "正在退款";
            case 1001: return "已退款";
            case 1101: return "超时未支付";
            default: return "已取消";
        }
    }

    /** The order list's status codes: 1 to pay, 2-4 paid and not shipped, 6 shipped, 7 to rate, 8 rated, 9 refunding, 10-12 closed. */
    private static int listStatus(JSONObject o) {
        int status = o.getIntValue("status");
        int buy = o.getIntValue("buy_status");
        switch (status) {
            case 7: return 1;
            case 4: return buy == 1 ? 2 : buy == 4 ? 3 : buy == 2 ? 4 : buy == 3 ? 6 : 4;
            case 5: return 7;
            case 8: return 8;
            case 6: return 9;
            case 0: return 10;
            case 10: return 11;
            default: return 12;
        }
    }

    private JSONObject coupon(JSONObject me, String code) {
        for (JSONObject c : state.where("coupons", "uid", me.get("id"))) {
            if (BackendState.same(c.get("coupon_code"), code)) {
                return c;
            }
        }
        return null;
    }

    private boolean usable(JSONObject c, double amount) {
        return c.getIntValue("used") == 0 && c.getLongValue("end_time") > state.now() && c.getDoubleValue("min_price") <= amount;
    }

    private static JSONObject couponRow(JSONObject c) {
        return obj("coupon_code", c.getString("coupon_code"), "title", c.getString("title"), "amount", money(c.getDoubleValue("amount")),
                "des", c.getString("des"), "info", c.getString("info"), "end_time", c.getLongValue("end_time"), "type", c.getIntValue("type"));
    }

    private double goodsAmount(JSONObject o) {
        return o.getDoubleValue("unit_price") * o.getIntValue("num");
    }

    private double serviceFee(JSONObject o, JSONObject me) {
        return state.isMember(me) ? 0 : o.getDoubleValue("service_fee");
    }

    /** What is left to pay for the order with a coupon and coins applied (yuan, at least 0). */
    private double payable(JSONObject o, JSONObject me, JSONObject coupon, int coins) {
        double total = goodsAmount(o) + serviceFee(o, me) + o.getDoubleValue("mail_fee")
                - (coupon == null ? 0 : coupon.getDoubleValue("amount")) - coins / (double) COINS_PER_YUAN;
        return Math.max(0, Math.round(total * 100) / 100.0);
    }

    /** Coins the user may spend on the order: whole yuan of what is left after the coupon, from a balance of at least 1000. */
    private int usefulCoins(JSONObject o, JSONObject me, JSONObject coupon) {
        int balance = me.getIntValue("coin");
        if (balance < 1000) {
            return 0;
        }
        int yuan = (int) Math.floor(payable(o, me, coupon, 0));
        return Math.min(balance / COINS_PER_YUAN, yuan) * COINS_PER_YUAN;
    }

    private JSONObject addressOf(JSONObject me, Object id) {
        JSONObject a = id == null ? null : state.find("addresses", "id", id);
        return a != null && BackendState.same(a.get("uid"), me.get("id")) ? a : null;
    }

    private JSONObject primaryAddress(JSONObject me) {
        List<JSONObject> mine = state.where("addresses", "uid", me.get("id"));
        for (JSONObject a : mine) {
            if (a.getIntValue("is_primary") == 1) {
                return a;
            }
        }
        return mine.isEmpty() ? null : mine.get(0);
    }

    private static JSONObject snakeAddress(JSONObject a) {
        return a == null ? obj() : obj("id", a.getIntValue("id"), "user_name", a.getString("userName"), "tel_number", a.getString("telNumber"),
                "province_name", a.getString("provinceName"), "city_name", a.getString("cityName"),
                "country_name", a.getString("countryName"), "detail_info", a.getString("detailInfo"));
    }

    private JSONObject orderDisclosure(JSONObject o) {
        JSONObject g = state.goods(o.get("did"));
        JSONObject creator = state.user(g.get("uid"));
        double saved = Math.max(0, (g.getDoubleValue("market_price") - o.getDoubleValue("unit_price")) * o.getIntValue("num"));
        return obj("id", String.valueOf(g.get("id")), "title", g.getString("title"), "image_url", g.getString("image_url"),
                "mall", g.getString("mall"), "source", g.getIntValue("source"), "goods_type", g.getIntValue("goods_type"),
                "is_seckill", g.getIntValue("seckill"), "economy_price", money(saved), "economy_price2", money(saved),
                "exclude_area", g.getJSONArray("exclude_area"),
                "user", creator == null ? null : obj("nick", creator.getString("name"), "icon", creator.getString("avatar")),
                "trackInfoBean", obj("track_info", "did_" + g.get("id")));
    }

    private void orderMessage(JSONObject o, String title) {
        JSONObject g = state.goods(o.get("did"));
        state.table("messages").add(obj("id", state.nextId("messages"), "uid", o.get("uid"), "message_type", 3,
                "message_title", title, "e_type", 3, "eid", o.get("did"), "del", 0, "read", 0, "time", state.now(),
                "url_string", "https://url.shop.example/?jumpType=orderDetail&sn=" + o.getString("sn"),
                "o_status", label(o.getIntValue("status") * 100 + o.getIntValue("buy_status")), "o_sn", o.getString("sn"),
                "unit_price", Math.round(o.getDoubleValue("unit_price") * 100), "num", o.getIntValue("num"),
                "mall", g == null ? "" : g.getString("mall"), "remark", o.getString("remark"), "sku_desc", o.getString("spec"),
                "e_title", g == null ? "" : g.getString("title"), "e_image", g == null ? "" : g.getString("image_url")));
    }

    /** Settles an order: stock, coupon and coins are taken, pay time set (only called when nothing is left to pay). */
    private void markPaid(JSONObject o, JSONObject me) {
        JSONObject g = state.goods(o.get("did"));
        if (g.containsKey("stock")) {
            g.put("stock", g.getIntValue("stock") - o.getIntValue("num"));
        }
        JSONObject coupon = o.getString("coupon_code") == null ? null : coupon(me, o.getString("coupon_code"));
        if (coupon != null) {
            coupon.put("used", 1);
        }
        if (o.getIntValue("coin_used") > 0) {
            state.addCoins(me, -o.getIntValue("coin_used"), "consume");
        }
        o.put("pay_time", state.now());
        setState(o, 4, 1);
        orderMessage(o, "订单支付成功");
    }

    private static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- 6. buying

    /** P1: whether the goods (and each chosen SKU) has buy_count units left. */
    public Object stockValidate(Request r) {
        return obj("result", String.valueOf(inStock(r.param("did"), r.param("entity_ids", ""), r.intParam("buy_count", 1))));
    }

    /** P29 (legacy) */
    public Object legacyStock(Request r) {
        return obj("stock", String.valueOf(inStock(r.param("did"), "", r.intParam("buyCount", 1))));
    }

    private boolean inStock(String did, String skuIds, int count) {
        JSONObject g = state.goods(did);
        if (g == null || state.status(g) != 1 || (g.containsKey("stock") && g.getIntValue("stock") < count)) {
            return false;
        }
        for (String id : skuIds.split(",")) {
            JSONObject sku = sku(g, id.trim());
            if (sku != null && sku.containsKey("stock") && sku.getIntValue("stock") < count) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject sku(JSONObject g, String id) {
        if (g.getJSONArray("specs") == null) {
            return null;
        }
        for (Object s : g.getJSONArray("specs")) {
            for (Object i : ((JSONObject) s).getJSONArray("sku_item")) {
                if (BackendState.same(((JSONObject) i).get("sku_id"), id)) {
                    return (JSONObject) i;
                }
            }
        }
        return null;
    }

    /** P2: creates an order for the chosen SKUs; the unit price is the dearest chosen SKU's, else the goods'. */
    public Object add(Request r) {
        JSONObject me = state.me(r);
        JSONObject body = r.json();
        JSONObject g = state.goods(body.get("did"));
        if (g == null || state.status(g) != 1 || g.getIntValue("buy_status") != 1) {
            throw new Request.Fail(400, "goods not for sale");
        }
        int num = Math.max(1, body.getIntValue("num"));
        double price = g.getDoubleValue("price");
        StringBuilder spec = new StringBuilder();
        JSONArray skuIds = body.getJSONArray("skuList") == null ? new JSONArray() : body.getJSONArray("skuList");
        JSONArray origin = new JSONArray();
        for (Object id : skuIds) {
            JSONObject sku = sku(g, String.valueOf(id).trim());
            if (sku != null) {
                price = Math.max(price, sku.getDoubleValue("price"));
                spec.append(spec.length() == 0 ? "" : " ").append(sku.getString("sku_text"));
                origin.add(obj("skuId", sku.getIntValue("sku_id")));
            }
        }
        long now = state.now();
        String sn = "LSJ" + BackendState.date(now, "yyyyMMddHHmmss") + (state.table("orders").size() + 1);
        JSONObject o = obj("sn", sn, "uid", me.get("id"), "did", g.get("id"), "type", 0, "num", num, "unit_price", price,
                "spec", spec.toString(), "origin_spec", origin, "service_fee", g.getDoubleValue("service_fee"),
                "need_idcard", g.getIntValue("need_idcard"), "created", now, "end_time", now + PAY_WINDOW, "pay_time", 0);
        setState(o, 7, 1);
        state.table("orders").add(o);
        return obj("sn", sn);
    }

    /** P3: the buyer matching; an order that exists is matched at once. */
    public Object match(Request r) {
        myOrder(r, state.me(r));
        return obj("status", "2");
    }

    /** P4: the confirm page with the chosen address, ID card, coupon and coins. */
    public Object confirm(Request r) {
        JSONObject me = state.me(r);
        JSONObject o = myOrder(r, me);
        JSONObject g = state.goods(o.get("did"));
        JSONObject address = addressOf(me, r.param("address_id", o.getString("address_id")));
        if (address == null) {
            address = primaryAddress(me);
        }
        JSONObject card = state.find("idcards", "id", r.param("idcard_id", o.getString("idcard_id")));
        if (card != null && !BackendState.same(card.get("uid"), me.get("id"))) {
            card = null;
        }
        String code = r.param("coupon_code");
        JSONObject coupon = code == null ? null : coupon(me, code);
        if (coupon != null && !usable(coupon, goodsAmount(o))) {
            coupon = null;
        }
        int useful = usefulCoins(o, me, coupon);
        int coins = r.param("coin_nu") == null ? 0 : Math.min(useful, r.intParam("coin_nu", 0));
        int canUse = 0;
        for (JSONObject c : state.where("coupons", "uid", me.get("id"))) {
            if (usable(c, goodsAmount(o))) {
                canUse++;
            }
        }
        double fee = o.getDoubleValue("service_fee");
        JSONObject order = obj("sn", o.getString("sn"), "did", String.valueOf(o.get("did")), "type", o.getIntValue("type"),
                "status", o.getIntValue("status"), "buy_status", o.getIntValue("buy_status"), "num", o.getIntValue("num"),
                "unit_price", money(o.getDoubleValue("unit_price")), "spec", o.getString("spec"), "notes", g.getString("notes") != null ? g.getString("notes") : state.config.getString("order_notes"),
                "real_price", money(payable(o, me, coupon, coins)), "need_idcard", o.getIntValue("need_idcard"),
                "canuse_coupons", canUse,
                "service_charge", obj("price", money(fee), "price2", money(fee), "is_free", state.isMember(me) ? 1 : 0),
                "service_desc", state.config.getString("service_desc"), "origin_spec", o.getJSONArray("origin_spec"));
        return obj("order", order, "address", snakeAddress(address), "disclosure", orderDisclosure(o),
                "idcard", card == null ? null : obj("id", card.getIntValue("id"), "full_name", card.getString("name"), "card_id", card.getString("card_id")),
                "coupon", coupon == null ? null : couponRow(coupon),
                "useful_coin", String.valueOf(useful), "total_coin", String.valueOf(me.getIntValue("coin")),
                "member", state.isMember(me) ? 1 : 0, "member_endtime", me.getLongValue("member_endtime"));
    }

    /** P5 / P26: fixes address, coupon, coins, ID card and remark of an unpaid order. */
    public Object submit(Request r) {
        JSONObject me = state.me(r);
        JSONObject o = myOrder(r, me);
        if (o.getIntValue("status") != 7) {
            throw new Request.Fail(400, "order is not awaiting payment");
        }
        JSONObject address = addressOf(me, r.param("address_id"));
        if (address == null) {
            throw new Request.Fail(400, "no address");
        }
        if (r.param("num") != null) {
            o.put("num", Math.max(1, r.intParam("num", 1)));
        }
        JSONObject coupon = r.param("coupon_code") == null ? null : coupon(me, r.param("coupon_code"));
        if (coupon != null && !usable(coupon, goodsAmount(o))) {
            throw new Request.Fail(400, "coupon not usable");
        }
        int coins = Math.min(usefulCoins(o, me, coupon), r.intParam("useScore", 0));
        o.put("address_id", address.get("id"));
        o.put("address", snakeAddress(address));
        o.put("coupon_code", coupon == null ? null : coupon.getString("coupon_code"));
        o.put("coupon_amount", coupon == null ? 0 : coupon.getDoubleValue("amount"));
        o.put("coin_used", coins);
        o.put("is_free", state.isMember(me) ? 1 : 0);
        o.put("remark", r.param("remark", ""));
        String card = r.param("id_card");
        if (card != null && !"0".equals(card) && state.find("idcards", "id", card) != null) {
            o.put("idcard_id", Integer.valueOf(card));
        }
        o.put("pay_total", payable(o, me, coupon, coins));
        setState(o, 7, 2);
        return obj();
    }

    /** P6 / P28: an Alipay order string, or already_paid when nothing is left to pay. */
    public Object alipay(Request r) {
        JSONObject me = state.me(r);
        JSONObject o = payableOrder(r, me);
        if (o == null) {
            return obj("already_paid", "OK");
        }
        String biz = "{\"out_trade_no\":\"" + o.getString("sn") + "\",\"total_amount\":\"" + money(o.getDoubleValue("pay_total"))
                + "\",\"subject\":\"" + state.goods(o.get("did")).getString("title") + "\"}";
        String params = "app_id=" + state.config.getString("alipay_app_id") + "&method=alipay.trade.app.pay&charset=utf-8&biz_content=" + biz;
        // The sign is an unkeyed SHA-1 hex digest of the parameter string, with no sign_type, no
        // timestamp and no version. Alipay's app payment expects the order string to be signed
        // with the merchant's RSA private key, so Alipay would reject this string.
        return obj("result", params + "&sign=" + sign(params));
    }

    /** P7 / P27: a WeChat prepay request, or already_paid when nothing is left to pay. */
    public Object wechatPay(Request r) {
        JSONObject me = state.me(r);
        JSONObject o = payableOrder(r, me);
        if (o == null) {
            return obj("already_paid", "OK");
        }
        return prepay(o.getString("sn"), o.getDoubleValue("pay_total"));
    }

    private JSONObject prepay(String sn, double amount) {
        String nonce = sign(sn + state.now()).substring(0, 16);
        String timestamp = String.valueOf(state.now() / 1000);
        // The prepay id is made here from a hash of the sn and amount. In WeChat Pay, a prepay id
        // is issued by WeChat's unified-order call. The app-side sign is also different: WeChat
        // uses MD5 or HMAC-SHA256 over the sorted key=value pairs, keyed with the merchant's API
        // key, not an unkeyed SHA-1 of concatenated values.
        String prepayId = "wx" + sign(sn + ":" + amount).substring(0, 28);
        String partner = state.config.getString("wechat_partner_id");
        return obj("prepayid", prepayId, "noncestr", nonce, "timestamp", timestamp, "partnerid", partner,
                "appid", state.config.getString("wechat_app_id"), "package", "Sign=WXPay",
                "sign", sign(prepayId + nonce + timestamp + partner).toUpperCase());
    }

    /** The unpaid order to pay, or null once it is paid (an order costing nothing is settled here). */
    private JSONObject payableOrder(Request r, JSONObject me) {
        JSONObject o = myOrder(r, me);
        if (o.getLongValue("pay_time") > 0) {
            return null;
        }
        if (o.getIntValue("status") != 7) {
            throw new Request.Fail(400, "order is not awaiting payment");
        }
        if (!o.containsKey("pay_total")) {
            o.put("pay_total", payable(o, me, null, 0));
        }
        if (o.getDoubleValue("pay_total") <= 0) {
            markPaid(o, me);
            return null;
        }
        return o;
    }

    /** P8: the app's "paid" notice, kept with its time; settles only what needs no money (see the top of this file). */
    public Object paySucceed(Request r) {
        JSONObject me = state.me(r);
        JSONObject o = myOrder(r, me);
        o.put("paid_notice", state.now());
        if (o.getIntValue("status") == 7 && o.containsKey("pay_total") && o.getDoubleValue("pay_total") <= 0) {
            markPaid(o, me);
        }
        return obj();
    }

    /** P9: the order detail. */
    public Object detail(Request r) {
        JSONObject me = state.me(r);
        JSONObject o = myOrder(r, me);
        int status = o.getIntValue("status");
        int buy = o.getIntValue("buy_status");
        JSONObject g = state.goods(o.get("did"));
        double paid = o.containsKey("pay_total") ? o.getDoubleValue("pay_total") : payable(o, me, null, 0);
        JSONObject order = obj("sn", o.getString("sn"), "did", String.valueOf(o.get("did")), "type", o.getIntValue("type"),
                "status", status, "buy_status", buy, "combin_status", status * 100 + buy,
                "need_idcard", o.getIntValue("need_idcard") == 1 && o.get("idcard_id") == null ? 1 : 0,
                "num", o.getIntValue("num"), "unit_price", money(o.getDoubleValue("unit_price")), "spec", o.getString("spec"),
                "notes", g.getString("notes") != null ? g.getString("notes") : state.config.getString("order_notes"), "total_price", money(goodsAmount(o)), "pay_total", money(paid),
                "economy_price", orderDisclosure(o).getString("economy_price"), "service_fee", money(o.getDoubleValue("service_fee")),
                "is_free", o.getIntValue("is_free"), "coin_used", String.valueOf(o.getIntValue("coin_used")),
                "coupon_used", money(o.getDoubleValue("coupon_amount")), "is_activity", o.getBooleanValue("is_activity"),
                "pay_time", o.getLongValue("pay_time") > 0 ? String.valueOf(o.getLongValue("pay_time")) : null,
                "end_time", o.getLongValue("end_time"), "tips", o.getString("tips"), "remark", o.getString("remark"),
                "buyer_remark", o.getString("buyer_remark"), "express_compony", o.getString("express_compony"),
                "express_no", o.getString("express_no"), "attachment", o.getJSONArray("attachment"),
                "origin_spec", o.getJSONArray("origin_spec"),
                "diff_price", o.getIntValue("diff_status") == 3 ? o.getIntValue("user_diff_price") : 0,
                "diff_status", o.getIntValue("diff_status"), "user_diff_price", o.getIntValue("user_diff_price"),
                "user_diff_reason", o.getString("user_diff_reason"), "user_diff_image", o.getString("user_diff_image"),
                "user_diff_surplus_time", Math.max(0, o.getLongValue("diff_end") - state.now()),
                "plate_form_diff_price", o.getIntValue("plate_form_diff_price"),
                "plate_form_diff_price_status", o.getIntValue("plate_form_diff_price_status"));
        JSONObject disclosure = orderDisclosure(o);
        return obj("order", order, "address", o.getJSONObject("address") == null ? null : o.getJSONObject("address"),
                "disclosure", disclosure);
    }

    /**
     * P25 (legacy detail, OrderDetailActivity and PaySuccessActivity): the order header, its
     * timeline (goods, the pay window or the payment, the buyer's steps, the shipping), the buyer
     * who buys for the user (the goods' publisher), the user, the order's and the primary address
     * (with the user's ID card), the goods and the points usable on it (points = cents). A created,
     * unsubmitted order (7/1) is answered in the legacy code 2 (已派单: matched to its buyer, as
     * /order/match answers at once), for which the screen offers 立即购买 (the order sheet).
     */
    public Object legacyDetail(Request r) {
        JSONObject me = state.me(r);
        JSONObject o = myOrder(r, me);
        JSONObject g = state.goods(o.get("did"));
        JSONObject buyer = state.user(g.get("uid"));
        double paid = o.containsKey("pay_total") ? o.getDoubleValue("pay_total") : payable(o, me, null, 0);
        int status = o.getIntValue("status");
        int buy = o.getIntValue("buy_status");
        long created = o.getLongValue("created");
        long payTime = o.getLongValue("pay_time");
        boolean taken = (status == 4 && buy != 1) || status == 5 || status == 8;
        boolean ordered = (status == 4 && (buy == 2 || buy == 3)) || status == 5 || status == 8;
        JSONArray timeline = new JSONArray();
        timeline.add(obj("type", "order_detail", "source", "purchaser", "timestamp", created, "title", g.getString("title"),
                "mall", g.getString("mall"), "img_url", g.getString("image_url"), "price", money(o.getDoubleValue("unit_price")),
                "number", String.valueOf(o.getIntValue("num"))));
        if (status == 7) {
            timeline.add(obj("type", "text", "source", "purchaser", "timestamp", created,
                    "contentNative", contents(obj("count_down", o.getLongValue("end_time")))));
        }
        if (payTime > 0) {
            timeline.add(obj("type", "pay_info", "source", "purchaser", "timestamp", payTime, "price", money(paid),
                    "remark", o.getString("remark") == null ? "" : o.getString("remark"), "contentNative", contents(obj("text", "支付成功"))));
        }
        if (taken) {
            timeline.add(obj("type", "instruction", "source", "seller", "from_uid", buyer.getIntValue("id"), "timestamp", payTime,
                    "contentNative", contents(obj("title", "买手已接单", "content", "买手正在为你下单"))));
        }
        if (ordered) {
            timeline.add(obj("type", "order_confirm", "source", "seller", "from_uid", buyer.getIntValue("id"), "timestamp", payTime,
                    "contentNative", contents(obj("title", "买手已下单", "remark", o.getString("buyer_remark") == null ? "" : o.getString("buyer_remark"),
                            "images", o.getJSONArray("attachment") == null ? new JSONArray() : o.getJSONArray("attachment")))));
        }
        if (o.getString("express_no") != null && ordered && !(status == 4 && buy == 2)) {
            JSONArray steps = new JSONArray();
            if (o.getJSONArray("flow") != null) {
                for (Object step : o.getJSONArray("flow")) {
                    JSONObject s = (JSONObject) step;
                    steps.add(obj("time", BackendState.date(s.getLongValue("time"), "yyyy-MM-dd HH:mm:ss"), "context", s.getString("context")));
                }
            }
            timeline.add(obj("type", "logistics", "source", "seller", "from_uid", buyer.getIntValue("id"), "timestamp", payTime,
                    "contentNative", contents(obj("com", o.getString("express_compony"), "nu", o.getString("express_no"), "data", steps))));
        }
        if (status != 7 && status != 4) {
            timeline.add(obj("type", "instruction", "source", "purchaser", "timestamp", state.now(),
                    "contentNative", contents(obj("title", label(status * 100 + buy), "content",
                            status == 8 && o.getString("judge_comment") != null ? o.getString("judge_comment") : ""))));
        }
        int buyerOrders = 0;
        for (JSONObject other : state.table("orders")) {
            JSONObject goods = state.goods(other.get("did"));
            if (other.getLongValue("pay_time") > 0 && goods != null && BackendState.same(goods.get("uid"), buyer.get("id"))) {
                buyerOrders++;
            }
        }
        JSONObject address = addressOf(me, o.get("address_id"));
        JSONObject primary = primaryAddress(me);
        List<JSONObject> cards = state.where("idcards", "uid", me.get("id"));
        JSONObject card = cards.isEmpty() ? null : cards.get(0);
        return obj("order", obj("status", status == 7 && buy == 1 ? 2 : status, "buy_status", buy, "title", g.getString("title"),
                        "mall", g.getString("mall"), "total", Math.round(paid * 100), "price", money(o.getDoubleValue("unit_price")),
                        "score_used", o.getIntValue("coin_used"), "img_url", g.getString("image_url"), "sn", o.getString("sn"),
                        "type", r.param("type", ""), "number", String.valueOf(o.getIntValue("num")), "skuDesc", o.getString("spec")),
                "timeline", timeline,
                "sellerNative", contents(obj("uid", buyer.getIntValue("id"), "icon", buyer.getString("avatar"), "nick", buyer.getString("name"),
                        "buy_count", String.valueOf(buyerOrders), "phone", buyer.getString("phone"))),
                "purchaser", obj("icon", me.getString("avatar"), "nick", me.getString("name")),
                "address", camelAddress(address == null ? primary : address, null),
                "address_primary", camelAddress(primary, card),
                "disclosure", obj("id", String.valueOf(g.get("id")), "source", String.valueOf(g.getIntValue("source")),
                        "needIdCard", g.getIntValue("need_idcard") == 1, "stock", g.containsKey("stock") ? 1 : 0),
                "score", obj("useableScoreToMoney", String.valueOf(usefulCoins(o, me, null))));
    }

    private static JSONArray contents(JSONObject... items) {
        JSONArray list = new JSONArray();
        for (JSONObject item : items) {
            list.add(item);
        }
        return list;
    }

    /** An address as the legacy screens read it (field names of the address list), with the ID card to use. */
    private static JSONObject camelAddress(JSONObject a, JSONObject card) {
        if (a == null) {
            return obj();
        }
        return obj("id", a.getIntValue("id"), "userName", a.getString("userName"), "telNumber", a.getString("telNumber"),
                "provinceName", a.getString("provinceName"), "cityName", a.getString("cityName"), "countryName", a.getString("countryName"),
                "detailInfo", a.getString("detailInfo"), "default_id_card", card == null ? 0 : card.getIntValue("id"),
                "full_name", card == null ? null : card.getString("name"), "card_id", card == null ? null : card.getString("card_id"));
    }

    /** P10: running goods of the order's category. */
    public Object recommend(Request r) {
        JSONObject me = state.me(r);
        JSONObject o = myOrder(r, me);
        JSONObject g = state.goods(o.get("did"));
        JSONArray answer = new JSONArray();
        for (JSONObject other : state.publicGoods()) {
            if (answer.size() < 6 && state.status(other) == 1 && !BackendState.same(other.get("id"), g.get("id"))
                    && BackendState.same(other.get("category_id"), g.get("category_id"))) {
                answer.add(obj("id", String.valueOf(other.get("id")), "did", String.valueOf(other.get("id")), "title", other.getString("title"),
                        "image_url", other.getString("image_url"), "mall", other.getString("mall"),
                        "price", money(other.getDoubleValue("price")), "source", other.getIntValue("source"),
                        "status", state.status(other), "recommend_desc", other.getString("editor_rec_desc")));
            }
        }
        return answer;
    }

    /**
     * P11: a payment for the price difference the buyer asked for. The trade is opened on the order
     * and carries its sn (the app reloads the order and reports the WeChat payment with that sn).
     */
    public Object diffTrade(Request r) {
        JSONObject me = state.me(r);
        JSONObject o = myOrder(r, me);
        if (o.getIntValue("diff_status") != 1) {
            throw new Request.Fail(400, "no price difference to pay");
        }
        o.put("diff_sn", o.getString("sn"));
        return obj("result", o.getString("diff_sn"));
    }

    private JSONObject diffOrder(Request r, JSONObject me) {
        JSONObject o = state.find("orders", "diff_sn", r.param("sn"));
        if (o == null || !BackendState.same(o.get("uid"), me.get("id"))) {
            throw new Request.Fail(404, "no such trade");
        }
        return o;
    }

    /** P12 */
    public Object diffAlipay(Request r) {
        JSONObject o = diffOrder(r, state.me(r));
        if (o.getIntValue("diff_status") == 3) {
            return obj("already_paid", "OK");
        }
        String params = "app_id=" + state.config.getString("alipay_app_id") + "&method=alipay.trade.app.pay&biz_content={\"out_trade_no\":\""
                + o.getString("diff_sn") + "\",\"total_amount\":\"" + money(o.getIntValue("user_diff_price") / 100.0) + "\"}";
        return obj("result", params + "&sign=" + sign(params));
    }

    /** P13 */
    public Object diffWechatPay(Request r) {
        JSONObject o = diffOrder(r, state.me(r));
        if (o.getIntValue("diff_status") == 3) {
            return obj("already_paid", "OK");
        }
        return prepay(o.getString("diff_sn"), o.getIntValue("user_diff_price") / 100.0);
    }

    /** P14: the client's notice, kept with its time; the difference stays unpaid (no payment behind it here). */
    public Object diffPaySuccess(Request r) {
        diffOrder(r, state.me(r)).put("diff_paid_notice", state.now());
        return obj();
    }

    /** P15: cancels an unpaid order, or refunds a paid one the buyer has not ordered yet. */
    public Object cancel(Request r) {
        JSONObject me = state.me(r);
        JSONObject o = myOrder(r, me);
        int status = o.getIntValue("status");
        int buy = o.getIntValue("buy_status");
        o.put("cancel_reason", r.json().getString("cancel_reason"));
        if (status == 7) {
            setState(o, 0, 1);
        } else if (status == 4 && (buy == 1 || buy == 4 || buy == 6)) {
            JSONObject g = state.goods(o.get("did"));
            if (g.containsKey("stock")) {
                g.put("stock", g.getIntValue("stock") + o.getIntValue("num"));
            }
            JSONObject coupon = o.getString("coupon_code") == null ? null : coupon(me, o.getString("coupon_code"));
            if (coupon != null) {
                coupon.put("used", 0);
            }
            if (o.getIntValue("coin_used") > 0) {
                state.addCoins(me, o.getIntValue("coin_used"), "refund");
            }
            setState(o, 10, 1);
        } else {
            throw new Request.Fail(400, "order can no longer be cancelled");
        }
        orderMessage(o, "订单已取消");
        return obj();
    }

    /** P16: confirms receipt of a shipped order. */
    public Object receipt(Request r) {
        JSONObject me = state.me(r);
        JSONObject o = myOrder(r, me);
        if (o.getIntValue("status") != 4 || o.getIntValue("buy_status") != 3) {
            throw new Request.Fail(400, "order is not shipped");
        }
        setState(o, 5, 7);
        o.put("receipt_time", state.now());
        orderMessage(o, "订单已签收");
        return obj();
    }

    /** P17: rates a received order. */
    public Object judge(Request r) {
        JSONObject me = state.me(r);
        JSONObject o = myOrder(r, me);
        if (o.getIntValue("status") != 5) {
            throw new Request.Fail(400, "order is not awaiting a rating");
        }
        o.put("judge_score", r.intParam("score", 5));
        o.put("judge_comment", r.param("comment", ""));
        setState(o, 8, 7);
        return obj();
    }

    /** P18 */
    public Object getJudge(Request r) {
        JSONObject o = myOrder(r, state.me(r));
        return obj("score", o.getFloatValue("judge_score"), "comment", o.getString("judge_comment") == null ? "" : o.getString("judge_comment"));
    }

    private List<JSONObject> myOrders(JSONObject me) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : state.where("orders", "uid", me.get("id"))) {
            if (!o.getBooleanValue("deleted")) {
                expire(o);
                rows.add(o);
            }
        }
        return BackendState.newestFirst(rows, "created");
    }

    /** P19: badge counts of the order tabs. */
    public Object myTotal(Request r) {
        int pay = 0;
        int ship = 0;
        int receive = 0;
        for (JSONObject o : myOrders(state.me(r))) {
            int s = listStatus(o);
            pay += s == 1 ? 1 : 0;
            ship += s >= 2 && s <= 4 ? 1 : 0;
            receive += s == 6 ? 1 : 0;
        }
        return obj("data", obj("waitpay", String.valueOf(pay), "waittrans", String.valueOf(ship), "waitreceipt", String.valueOf(receive)));
    }

    /** P20 / P21: the orders of a tab (''all, 1 to pay, 5 to ship, 6 to receive, 14 refunding), newest first, 10 a page. */
    public Object list(Request r) {
        JSONObject me = state.me(r);
        String tab = r.param("status", "");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : myOrders(me)) {
            int s = listStatus(o);
            if (tab.isEmpty() || ("1".equals(tab) && s == 1) || ("5".equals(tab) && s >= 2 && s <= 4)
                    || ("6".equals(tab) && s == 6) || ("14".equals(tab) && s == 9)) {
                rows.add(o);
            }
        }
        int mark = r.intParam("page_mark", 0);
        JSONArray result = new JSONArray();
        for (JSONObject o : BackendState.page(rows, mark, 10)) {
            JSONObject g = state.goods(o.get("did"));
            double paid = o.containsKey("pay_total") ? o.getDoubleValue("pay_total") : payable(o, me, null, 0);
            int combin = o.getIntValue("status") * 100 + o.getIntValue("buy_status");
            boolean needCard = o.getIntValue("need_idcard") == 1 && o.get("idcard_id") == null && o.getIntValue("status") == 4;
            result.add(obj("id", o.getString("sn"), "sn", o.getString("sn"), "image_url", g.getString("image_url"), "mall", g.getString("mall"),
                    "title", g.getString("title"), "unit_price", money(o.getDoubleValue("unit_price")), "num", o.getIntValue("num"),
                    "skuDesc", o.getString("spec"), "sku_desc", o.getString("spec"), "remark", o.getString("remark"),
                    "total_price", (double) Math.round(paid * 100), "price", (int) Math.round(o.getDoubleValue("unit_price") * 100),
                    "text", label(combin), "status", listStatus(o), "buy_status", o.getIntValue("buy_status"),
                    "combination_status", combin, "timestamp", o.getLongValue("created"), "endtime", o.getLongValue("end_time"),
                    "diff_price", o.getIntValue("user_diff_price"), "diff_status", o.getIntValue("diff_status"),
                    "need_card", o.getIntValue("need_idcard"), "card_status", o.get("idcard_id") == null ? 0 : 1,
                    "needUploadIdCardImage", needCard, "order_type", o.getIntValue("type"), "type", String.valueOf(o.getIntValue("type")),
                    "score_used", o.getIntValue("coin_used")));
        }
        return obj("page_mark", mark + result.size(), "result", result);
    }

    /** P22: removes a finished or closed order from the list. */
    public Object delete(Request r) {
        JSONObject o = myOrder(r, state.me(r));
        int s = listStatus(o);
        if (s != 7 && s != 8 && s < 10) {
            throw new Request.Fail(400, "order is still open");
        }
        o.put("deleted", true);
        return obj();
    }

    /** P23: the shipping trace. */
    public Object orderflow(Request r) {
        JSONObject o = myOrder(r, state.me(r));
        JSONArray trace = new JSONArray();
        if (o.getJSONArray("flow") != null) {
            List<JSONObject> steps = new ArrayList<>();
            for (Object step : o.getJSONArray("flow")) {
                steps.add((JSONObject) step);
            }
            for (JSONObject step : BackendState.newestFirst(steps, "time")) {
                trace.add(obj("time", BackendState.date(step.getLongValue("time"), "yyyy-MM-dd HH:mm:ss"), "context", step.getString("context")));
            }
        }
        return obj("data", obj("content", obj("com", o.getString("express_compony"), "nu", o.getString("express_no"), "data", trace)));
    }

    /** P24: service-fee-free orders left this month. */
    public Object freeNum(Request r) {
        JSONObject me = state.me(r);
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        int used = 0;
        for (JSONObject o : state.where("orders", "uid", me.get("id"))) {
            if (o.getIntValue("is_free") == 1 && o.getLongValue("pay_time") >= month.getTimeInMillis()) {
                used++;
            }
        }
        int left = state.isMember(me) ? Math.max(0, state.config.getIntValue("free_num_per_month") - used) : 0;
        JSONObject info = new JSONObject(true);
        info.putAll(state.config.getJSONObject("free_num_info"));
        return obj("free_num", String.valueOf(left), "freeNumInfo", info);
    }

    // ---------------------------------------------------------------- 7. addresses, ID cards

    private JSONObject myAddress(Request r, JSONObject me) {
        JSONObject a = addressOf(me, r.param("id"));
        if (a == null) {
            throw new Request.Fail(404, "no such address");
        }
        return a;
    }

    private void makePrimary(JSONObject me, JSONObject primary) {
        for (JSONObject a : state.where("addresses", "uid", me.get("id"))) {
            a.put("is_primary", a == primary ? 1 : 0);
        }
    }

    /** A1 */
    public Object setPrimary(Request r) {
        JSONObject me = state.me(r);
        makePrimary(me, myAddress(r, me));
        return obj();
    }

    /** A2: the user's addresses, the primary one first. */
    public Object addresses(Request r) {
        JSONObject me = state.me(r);
        JSONArray answer = new JSONArray();
        for (JSONObject a : state.where("addresses", "uid", me.get("id"))) {
            JSONObject row = new JSONObject(true);
            row.putAll(a);
            row.remove("uid");
            answer.add(a.getIntValue("is_primary") == 1 ? 0 : answer.size(), row);
        }
        return answer;
    }

    private static final String[] ADDRESS_KEYS = {"userName", "telNumber", "provinceName", "cityName", "countryName",
            "detailInfo", "postalCode", "nationalCode"};

    /** A3: a new address (form); the first one, or set_primary=1, becomes primary. */
    public Object addAddress(Request r) {
        JSONObject me = state.me(r);
        JSONObject a = obj("id", state.nextId("addresses"), "uid", me.get("id"));
        for (String key : ADDRESS_KEYS) {
            a.put(key, r.param(key, ""));
        }
        boolean first = state.where("addresses", "uid", me.get("id")).isEmpty();
        a.put("is_primary", 0);
        state.table("addresses").add(a);
        if (first || r.intParam("set_primary", 0) == 1) {
            makePrimary(me, a);
        }
        return obj("id", a.getIntValue("id"));
    }

    /** A4: edits an address (JSON body). */
    public Object editAddress(Request r) {
        JSONObject me = state.me(r);
        JSONObject a = myAddress(r, me);
        JSONObject body = r.json();
        for (String key : ADDRESS_KEYS) {
            if (body.containsKey(key)) {
                a.put(key, body.getString(key));
            }
        }
        return obj();
    }

    /** A5: deletes an address; if it was primary, the next one becomes primary. */
    public Object deleteAddress(Request r) {
        JSONObject me = state.me(r);
        JSONObject a = myAddress(r, me);
        state.table("addresses").remove(a);
        List<JSONObject> rest = state.where("addresses", "uid", me.get("id"));
        if (a.getIntValue("is_primary") == 1 && !rest.isEmpty()) {
            makePrimary(me, rest.get(0));
        }
        return obj();
    }

    /** A6 */
    public Object idcards(Request r) {
        JSONObject me = state.me(r);
        JSONArray data = new JSONArray();
        for (JSONObject c : state.where("idcards", "uid", me.get("id"))) {
            data.add(obj("id", c.getIntValue("id"), "name", c.getString("name"), "card_id", c.getString("card_id")));
        }
        return obj("data", data);
    }

    /** ID card upload (IdCardADDActivity): multipart full_name, card_id, front_image, back_image; the number is kept masked. */
    public Object uploadIdcard(Request r) {
        JSONObject me = state.me(r);
        String name = r.param("full_name", "").trim();
        String number = r.param("card_id", "").trim();
        if (name.isEmpty() || number.length() != 18 || !r.files.containsKey("front_image") || !r.files.containsKey("back_image")) {
            throw new Request.Fail(400, "incomplete ID card");
        }
        int id = state.nextId("idcards");
        state.table("idcards").add(obj("id", id, "uid", me.get("id"), "name", name,
                "card_id", number.substring(0, 4) + "**********" + number.substring(14),
                "front_bytes", r.files.get("front_image").length, "back_bytes", r.files.get("back_image").length, "time", state.now()));
        return obj("id", id);
    }

    /** A7 */
    public Object deleteIdcard(Request r) {
        JSONObject me = state.me(r);
        JSONObject c = state.find("idcards", "id", r.param("ocr_id"));
        if (c == null || !BackendState.same(c.get("uid"), me.get("id"))) {
            throw new Request.Fail(404, "no such ID card");
        }
        state.table("idcards").remove(c);
        return obj();
    }

    /** A8: attaches an ID card to an order. */
    public Object fillIdCard(Request r) {
        JSONObject me = state.me(r);
        JSONObject o = myOrder(r, me);
        JSONObject c = state.find("idcards", "id", r.param("icid"));
        if (c == null || !BackendState.same(c.get("uid"), me.get("id"))) {
            throw new Request.Fail(404, "no such ID card");
        }
        o.put("idcard_id", c.getIntValue("id"));
        return obj();
    }

    // ---------------------------------------------------------------- 8. coupons, coins

    /** C1: type 0 all, 1 usable, 2 expired, 3 used. */
    public Object coupons(Request r) {
        JSONObject me = state.me(r);
        int type = r.intParam("type", 0);
        JSONArray coupons = new JSONArray();
        for (JSONObject c : state.where("coupons", "uid", me.get("id"))) {
            int kind = c.getIntValue("used") == 1 ? 3 : c.getLongValue("end_time") <= state.now() ? 2 : 1;
            if (type == 0 || type == kind) {
                coupons.add(couponRow(c));
            }
        }
        return obj("coupons", coupons);
    }

    /** C2 */
    public Object earn(Request r) {
        JSONArray modules = new JSONArray();
        modules.addAll(state.table("earn_modules"));
        return obj("earn_detail", modules);
    }

    /** C3: the user's unused coupons, split into those this order can use and the rest. */
    public Object payCoupons(Request r) {
        JSONObject me = state.me(r);
        JSONObject o = myOrder(r, me);
        JSONArray can = new JSONArray();
        JSONArray cannot = new JSONArray();
        for (JSONObject c : state.where("coupons", "uid", me.get("id"))) {
            if (c.getIntValue("used") == 0 && c.getLongValue("end_time") > state.now()) {
                (usable(c, goodsAmount(o)) ? can : cannot).add(couponRow(c));
            }
        }
        return obj("coupons", can, "un_coupons", cannot);
    }

    /** C4: the red packet a paid order lets its buyer share. */
    public Object couponShare(Request r) {
        JSONObject o = myOrder(r, state.me(r));
        if (o.getLongValue("pay_time") == 0) {
            throw new Request.Fail(400, "order not paid");
        }
        JSONObject share = state.config.getJSONObject("order_share");
        int lucky = Integer.parseInt(sign(o.getString("sn")).substring(0, 2), 16) % 10 + 1;
        state.table("shares").add(obj("uid", o.get("uid"), "type", "red_bag", "entity_id", o.getString("sn"), "time", state.now()));
        return obj("share_info", obj("title", share.getString("title"), "content", share.getString("content"),
                "img_url", share.getString("img_url"), "luckiest_mark", String.valueOf(lucky)));
    }

    /**
     * P30: WeChat pay for a membership card (card_id), the pay path the member page hands to the
     * app's h5vippay bridge. The payment itself is WeChat's: the card is not granted here.
     */
    public Object memberPay(Request r) {
        JSONObject me = state.me(r);
        JSONObject card = state.find("member_cards", "id", r.param("card_id"));
        if (card == null) {
            throw new Request.Fail(404, "no such card");
        }
        String sn = "M" + me.get("id") + "-" + card.get("id") + "-" + state.now();
        state.table("member_orders").add(obj("sn", sn, "uid", me.get("id"), "card_id", card.get("id"), "pay_time", 0,
                "created", state.now()));
        return prepay(sn, card.getDoubleValue("price"));
    }

    /** C5: goods of a coin campaign (old_to_new, old_to_old); has_relation=true gives them as subscription cards. */
    public Object coinGoods(Request r) {
        String type = r.param("type", "old_to_new");
        boolean cards = "true".equals(r.param("has_relation"));
        JSONObject me = state.userOrNull(r);
        JSONArray answer = new JSONArray();
        for (JSONObject g : state.publicGoods()) {
            JSONArray campaigns = g.getJSONArray("coin_campaigns");
            if (campaigns != null && campaigns.contains(type)) {
                answer.add(cards ? state.goodsRow(g, me) : obj("id", String.valueOf(g.get("id")), "title", g.getString("title"),
                        "editor_rec_desc", g.getString("editor_rec_desc"), "price", money(g.getDoubleValue("price")),
                        "mall", g.getString("mall"), "image_url", g.getString("image_url"), "status", state.status(g),
                        "source", g.getIntValue("source")));
            }
        }
        return answer;
    }

    /** C6: the user's coin exchanges, newest first, 20 a page. */
    public Object tljList(Request r) {
        JSONObject me = state.me(r);
        List<JSONObject> rows = BackendState.newestFirst(state.where("tlj_exchanges", "uid", me.get("id")), "create_time");
        int mark = r.intParam("page_mark", 0);
        JSONArray result = new JSONArray();
        result.addAll(BackendState.page(rows, mark, 20));
        return obj("page_mark", mark + result.size(), "result", result);
    }

    /** The goods whose exclusive red packet coins can buy (sign-in page), newest first, 20 a page. */
    public Object tljGoods(Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : state.publicGoods()) {
            if (state.status(g) == 1 && g.getIntValue("is_tao_goods") == 1 && g.getIntValue("tao_switch") == 1) {
                rows.add(g);
            }
        }
        int mark = r.intParam("page_mark", 0);
        JSONArray result = new JSONArray();
        for (JSONObject g : BackendState.page(rows, mark, 20)) {
            result.add(obj("id", g.getIntValue("id"), "title", g.getString("title"), "image_url", g.getString("image_url"),
                    "editor_rec_desc", g.getString("editor_rec_desc"), "rec_desc", g.getString("rec_desc"),
                    "deal_price", money(g.getDoubleValue("price")), "price", g.getDoubleValue("price"), "mall", g.getString("mall"),
                    "icon_sign", 0, "goods_icon", g.getString("title_icon"), "goods_type", g.getIntValue("goods_type"),
                    "create_time", g.getLongValue("timestamp"), "exchange", (double) g.getIntValue("tlj_amount"),
                    "track_info", "tlj_" + g.get("id")));
        }
        return obj("page_mark", mark + result.size(), "result", result);
    }

    /** C7: spends coins on a goods' exclusive red packet; HTTP 400 when the coins do not suffice. */
    public Object tljExchange(Request r) {
        JSONObject me = state.me(r);
        JSONObject g = state.goods(r.param("did"));
        if (g == null || g.getIntValue("is_tao_goods") != 1 || g.getIntValue("tao_switch") != 1) {
            throw new Request.Fail(404, "no exchange for this goods");
        }
        int cost = g.getIntValue("tlj_amount") * COINS_PER_YUAN;
        if (me.getIntValue("coin") < cost) {
            throw new Request.Fail(400, "not enough coins");
        }
        state.addCoins(me, -cost, "tljconsume");
        int id = state.nextId("tlj_exchanges");
        String url = g.getString("url") + (g.getString("url").contains("?") ? "&" : "?") + "tlj=" + id;
        state.table("tlj_exchanges").add(obj("id", id, "uid", me.get("id"), "did", g.get("id"), "item_id", g.getLongValue("tao_item_id"),
                "per_face", money(g.getIntValue("tlj_amount")), "tlj_name", g.getString("title") + "专属红包",
                "create_time", state.now(), "update_time", state.now(), "goods_title", g.getString("title"),
                "image_url", g.getString("image_url"), "send_url", url));
        return obj("result", url);
    }

    /**
     * C8: the coin record, newest first, 20 a page (pageMark). type is the code the app labels
     * (CoinRecordAdapter): consume, refund, tljconsume, 2 (invited user ordered), ...; sign-ins have
     * "sign", which the app shows as its default, 每日签到.
     */
    public Object coinLogs(Request r) {
        JSONObject me = state.me(r);
        List<JSONObject> rows = BackendState.newestFirst(state.where("coin_logs", "uid", me.get("id")), "time");
        int mark = r.intParam("pageMark", 0);
        JSONArray logs = new JSONArray();
        for (JSONObject l : BackendState.page(rows, mark, 20)) {
            logs.add(obj("coin", l.getIntValue("coin"), "type", l.getString("type"),
                    "date", BackendState.date(l.getLongValue("time"), "yyyy-MM-dd HH:mm")));
        }
        return obj("page_mark", mark + logs.size(), "coin_logs", logs);
    }

    // ---------------------------------------------------------------- 9. sign-in

    private static String day(long millis) {
        return BackendState.date(millis, "yyyy-MM-dd");
    }

    private boolean signedOn(List<JSONObject> records, long millis) {
        String day = day(millis);
        for (JSONObject s : records) {
            if (day.equals(day(s.getLongValue("time")))) {
                return true;
            }
        }
        return false;
    }

    /** Consecutive sign-in days up to today (or up to yesterday while today is not signed yet). */
    private int continuity(List<JSONObject> records) {
        long dayMs = 86400000L;
        long at = state.now();
        if (!signedOn(records, at)) {
            at -= dayMs;
        }
        int days = 0;
        while (signedOn(records, at)) {
            days++;
            at -= dayMs;
        }
        return days;
    }

    /** The sign-in page state (SignInResult): streak, balance, reminder, today's state and the 7-day reward row. */
    public Object signInfo(Request r) {
        return signState(state.me(r));
    }

    private JSONObject signState(JSONObject me) {
        List<JSONObject> records = state.where("sign_records", "uid", me.get("id"));
        int streak = continuity(records);
        boolean today = signedOn(records, state.now());
        JSONArray rewards = state.config.getJSONArray("sign_rewards");
        JSONObject images = state.config.getJSONObject("sign_day_images");
        // the row shows the current week of the streak; days already signed in it are marked
        int doneInWeek = streak == 0 ? 0 : ((streak - 1) % rewards.size()) + 1;
        if (!today && doneInWeek == rewards.size()) {
            doneInWeek = 0;
        }
        JSONArray days = new JSONArray();
        for (int i = 0; i < rewards.size(); i++) {
            days.add(obj("serial", i + 1, "serial_text", "第" + (i + 1) + "天", "coin", rewards.getIntValue(i),
                    "no_sign_in", images.getString("no_sign_in"), "sign_in", images.getString("sign_in"),
                    "signed", i < doneInWeek, "is_signed", i < doneInWeek));
        }
        JSONArray faces = new JSONArray();
        for (JSONObject s : BackendState.newestFirst(new ArrayList<>(state.table("sign_records")), "time")) {
            JSONObject u = state.user(s.get("uid"));
            if (u != null && faces.size() < 5 && !faces.contains(u.getString("avatar"))) {
                faces.add(u.getString("avatar"));
            }
        }
        JSONObject notices = me.getJSONObject("notices");
        return obj("result", obj("head_image", me.getString("avatar"), "continuity_sign", streak,
                "coin", String.valueOf(me.getIntValue("coin")),
                "sign_notify", String.valueOf(notices == null || !notices.containsKey("app_sign_notify") ? 1 : notices.getIntValue("app_sign_notify")),
                "detail_mark", state.where("coin_logs", "uid", me.get("id")).size(), "is_sign", today ? 1 : 0,
                "total_sign_days", records.size(), "rules", state.config.getIntValue("sign_prize_days"), "uid", me.getIntValue("id"),
                "sign_info_list", days, "user_images", faces));
    }

    /** Signs in for today (once a day): the coins of the streak day are added; answers the new state. */
    public Object signIn(Request r) {
        JSONObject me = state.me(r);
        List<JSONObject> records = state.where("sign_records", "uid", me.get("id"));
        if (!signedOn(records, state.now())) {
            JSONArray rewards = state.config.getJSONArray("sign_rewards");
            int streak = continuity(records);
            state.table("sign_records").add(obj("uid", me.get("id"), "time", state.now()));
            state.addCoins(me, rewards.getIntValue(streak % rewards.size()), "sign");
        }
        return signState(me);
    }

    /** D1: sign-in days of the current month and the totals. */
    public Object signRecord(Request r) {
        JSONObject me = state.me(r);
        Calendar now = Calendar.getInstance();
        JSONArray days = new JSONArray();
        List<JSONObject> records = state.where("sign_records", "uid", me.get("id"));
        for (JSONObject s : records) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(s.getLongValue("time"));
            if (day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                days.add(BackendState.date(s.getLongValue("time"), "yyyy-MM-dd HH:mm:ss"));
            }
        }
        return obj("total_sign_days", records.size(), "coin", me.getIntValue("coin"), "year", now.get(Calendar.YEAR),
                "month", now.get(Calendar.MONTH) + 1, "sign_records", days);
    }

    private JSONObject prizeOrder(JSONObject me) {
        for (JSONObject o : state.where("orders", "uid", me.get("id"))) {
            if (o.getIntValue("type") == 8) {
                return o;
            }
        }
        return null;
    }

    /** D2: the sign-in prize (status 0 not yet, 1 claimable, 2 claimed) and its order (1 none, 2 paid, 3 to pay, 4 deleted). */
    public Object receiveStatus(Request r) {
        JSONObject me = state.me(r);
        JSONObject o = prizeOrder(me);
        int days = state.where("sign_records", "uid", me.get("id")).size();
        int status = o != null && o.getLongValue("pay_time") > 0 ? 2 : days >= state.config.getIntValue("sign_prize_days") ? 1 : 0;
        int orderStatus = o == null ? 1 : o.getBooleanValue("deleted") ? 4 : o.getLongValue("pay_time") > 0 ? 2 : 3;
        return obj("status", status, "sign_order_status", orderStatus, "sign_order_sn", o == null ? "" : o.getString("sn"));
    }

    /** D3: creates (once) the prize order: the prize goods for free, plus the mail fee. */
    public Object receiveSignOrder(Request r) {
        JSONObject me = state.me(r);
        JSONObject o = prizeOrder(me);
        if (o == null) {
            if (state.where("sign_records", "uid", me.get("id")).size() < state.config.getIntValue("sign_prize_days")) {
                throw new Request.Fail(400, "not enough sign-in days");
            }
            JSONObject g = state.goods(state.config.get("sign_prize_did"));
            long now = state.now();
            o = obj("sn", "LSJ" + BackendState.date(now, "yyyyMMddHHmmss") + (state.table("orders").size() + 1), "uid", me.get("id"),
                    "did", g.get("id"), "type", 8, "num", 1, "unit_price", 0, "spec", "", "origin_spec", new JSONArray(),
                    "service_fee", 0, "mail_fee", state.config.getDoubleValue("sign_prize_mail_fee"), "need_idcard", 0,
                    "created", now, "end_time", now + PAY_WINDOW, "pay_time", 0);
            setState(o, 7, 1);
            state.table("orders").add(o);
        }
        return obj("result", o.getString("sn"));
    }
}
