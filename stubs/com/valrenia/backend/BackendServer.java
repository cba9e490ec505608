/*
 * Stand-in for the app's backend (all the https://*.example hosts the app calls): a small HTTP
 * server on 127.0.0.1 that keeps its state in memory, seeded from seed.json in this folder, and
 * answers the app's calls (paths, parameters and JSON fields) from that state. It routes on the
 * path only; the app's HTTP wrapper sends every backend request to baseUrl() (system property
 * valrenia.backend), keeping path and query.
 */
package com.valrenia.backend;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** The seed file, relative to the project folder (the working directory of Maven and its tests). */
    public static final String SEED = "stubs/com/valrenia/backend/seed.json";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpServer http;
    private final ExecutorService executor;
    private final BackendState state;
    private final List<Route> routes = new ArrayList<>();

    /** Starts a server on a free loopback port, seeded from {@link #SEED}, and points valrenia.backend at it. */
    public static BackendServer start() throws IOException {
        return start(new File(SEED));
    }

    public static BackendServer start(File seed) throws IOException {
        BackendServer server = new BackendServer(seed);
        System.setProperty("valrenia.backend", server.baseUrl());
        return server;
    }

    /** Runs the server on its own, e.g. to try it with curl: prints the base URL and serves until killed. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? new File(args[0]) : new File(SEED));
        System.out.println(server.baseUrl());
    }

    private BackendServer(File seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        state = new BackendState(seed, "http://127.0.0.1:" + http.getAddress().getPort());
        registerRoutes();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    public String baseUrl() {
        return state.baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void registerRoutes() {
        UserApi user = new UserApi(state);
        // 1. login / user, 13. misc (start, version, tracking)
        add("POST", "/lsj/v1/weixin/native/{code}", user, "wechatLogin");
        add("GET", "/lsj/v1/user/profile", user, "profile");
        add("POST", "/lsj/v3/device_num/add", user, "addDevice");
        add("GET", "/lsj/v1/user/detail/{uid}", user, "detail");
        add("GET", "/lsj/v1/user/{uid}/disclosures", user, "disclosures");
        add("GET", "/lsj/v3/user/{uid}", user, "userPage");
        add("PUT", "/lsj/v3/user/edit_autograph", user, "editAutograph");
        add("POST", "/lsj/v3/user/add_expand", user, "addExpand");
        add("GET", "/lsj/v3/user/notice_list", user, "noticeList");
        add("GET", "/lsj/v3/misc/app_config", user, "appConfig");
        add("GET", "/lsj/v3/misc/check_version", user, "checkVersion");
        add("GET", "/lsj/v3/misc/remind_version", user, "remindVersion");
        add("GET", "/lsj/v3/misc/float_window", user, "floatWindow");
        add("GET", "/lsj/v3/activity/rank/get_time", user, "rankTime");
        add("PUT", "/lsj/v3/ad/channel/installed", user, "installed");
        add("POST", "/lsj/v1/union/share_inc", user, "shareInc");
        add("POST", "/lsj/v2/client/event_track", user, "eventTrack");
        add("GET", "/auto_index/auto_index/category_index_modules", user, "categoryModules");
        // 10. messages
        add("GET", "/lsj/v3/message/get_user_message_new", user, "messages");
        // 12. follow
        add("GET", "/lsj/v3/user_follow/followed", user, "followed");
        add("POST", "/lsj/v3/user_follow", user, "follow");

        FeedApi feed = new FeedApi(state);
        // 2. home feed & channels
        add("GET", "/lsj/v3/cabbage_area/cabbage_list", feed, "cabbageList");
        add("GET", "/lsj/v3/cabbage_area/cabbage_today", feed, "cabbageToday");
        add("GET", "/lsj/v3/cabbage_area/article_recommend", feed, "articleRecommend");
        add("GET", "/lsj/v3/cabbage_area/subscription_info", feed, "subscriptionInfo");
        add("GET", "/lsj/v3/store/topic_multi_goods_list", feed, "topic");
        // 3. search
        add("GET", "/lsj/v3/favorite/hot_search_track_info", feed, "hotSearch");
        add("GET", "/lsj/v3/search/associational_word", feed, "associationalWord");
        add("POST", "/lsj/v3/activity/cipher/coupon", feed, "cipherCoupon");
        add("GET", "/lsj/v3/search/by_word", feed, "searchByWord");
        add("GET", "/lsj/v3/favorite/search_category", feed, "searchCategory");
        add("GET", "/lsj/v3/favorite/search_goods_tag", feed, "searchGoodsTag");
        add("GET", "/lsj/v3/tao_goods/by_title", feed, "taoByTitle");
        add("GET", "/lsj/v3/tao_goods/by_tkl_url", feed, "taoByTkl");
        add("GET", "/lsj/v3/disclosure/hot_sell", feed, "hotSell");

        GoodsApi goods = new GoodsApi(state);
        // 4. goods detail & comments
        // both detail screens read this answer; LegacyApi adds the older shape's keys to GoodsApi's
        add("GET", "/lsj/v3/disclosure/{did}", new LegacyApi(state, goods), "goodsDetail");
        add("GET", "/lsj/v3/disclosure/recommend/{did}", goods, "recommend");
        add("POST", "/lsj/v3/disclosure/add_value_of_not", goods, "addValueOfNot");
        add("DELETE", "/lsj/v3/disclosure/del_value_of_not", goods, "delValueOfNot");
        add("POST", "/lsj/v3/activity/switch_notify", goods, "switchNotify");
        add("POST", "/lsj/v3/disclosure/report", goods, "report");
        add("GET", "/poster/get_poster/{kind}", goods, "poster");
        add("GET", "/lsj/v3/comment/list", goods, "commentList");
        add("PUT", "/lsj/v3/comment/add", goods, "commentAdd");
        add("POST", "/lsj/v3/comment/like", goods, "commentLike");
        add("DELETE", "/lsj/v3/comment/{id}", goods, "commentDelete");
        add("POST", "/lsj/v3/comment/report", goods, "commentReport");
        add("GET", "/lsj/v1/disclosure/{did}/comments", goods, "legacyComments");
        add("POST", "/lsj/v1/disclosure/{did}/comment", goods, "legacyComment");
        // 5. collections & footprints
        add("POST", "/lsj/v3/collection", goods, "collect");
        add("DELETE", "/lsj/v3/collection", goods, "uncollect");
        add("GET", "/lsj/v1/user/collections", goods, "collections");
        add("DELETE", "/lsj/v1/user/collections", goods, "deleteCollection");
        add("GET", "/lsj/v1/user/footprints", goods, "footprints");
        add("DELETE", "/lsj/v1/user/footprints", goods, "deleteFootprint");

        OrderApi order = new OrderApi(state);
        // 6. orders & payment
        add("GET", "/lsj/v3/disclosure/stock_validate", order, "stockValidate");
        add("GET", "/lsj/v1/disclosure/get/stock", order, "legacyStock");
        add("PUT", "/lsj/v1/order/add", order, "add");
        add("GET", "/lsj/v1/order/match", order, "match");
        add("GET", "/lsj/v2/order/confirm", order, "confirm");
        add("POST", "/lsj/v2/order/submit", order, "submit");
        add("POST", "/lsj/v1/order/submit", order, "submit");
        add("GET", "/lsj/v2/pay/alipay", order, "alipay");
        add("GET", "/lsj/v1/alipay/gen", order, "alipay");
        add("GET", "/lsj/v2/pay/wechat", order, "wechatPay");
        add("GET", "/lsj/v1/pay/native", order, "wechatPay");
        add("POST", "/lsj/v1/order/pay_succeed", order, "paySucceed");
        add("GET", "/lsj/v2/order/detail", order, "detail");
        add("GET", "/lsj/v1/order/detail_info", order, "legacyDetail");
        add("GET", "/lsj/v2/order/recommend", order, "recommend");
        add("POST", "/lsj/v3/order/diff_pay_trade", order, "diffTrade");
        add("GET", "/lsj/v3/pay/ali_pay/pay_sn", order, "diffAlipay");
        add("GET", "/lsj/v3/pay/wechat_pay/pay_sn", order, "diffWechatPay");
        add("PUT", "/lsj/v3/order/diff_pay_success", order, "diffPaySuccess");
        add("DELETE", "/lsj/v2/order", order, "cancel");
        add("POST", "/lsj/v1/order/receipt", order, "receipt");
        add("POST", "/lsj/v1/order/judge", order, "judge");
        add("GET", "/lsj/v3/order/get_order_judge", order, "getJudge");
        add("GET", "/lsj/v1/order/my_total", order, "myTotal");
        add("GET", "/lsj/v3/order/list", order, "list");
        add("GET", "/lsj/v1/order/my", order, "list");
        add("DELETE", "/lsj/v1/order/del", order, "delete");
        add("GET", "/lsj/v2/order/orderflow", order, "orderflow");
        add("GET", "/lsj/v1/user/free_num", order, "freeNum");
        // 7. addresses & ID cards
        add("PUT", "/lsj/v1/user/address/{id}/set_primary", order, "setPrimary");
        add("GET", "/lsj/v1/user/address", order, "addresses");
        add("POST", "/lsj/v1/user/address", order, "addAddress");
        add("PUT", "/lsj/v1/user/address/{id}", order, "editAddress");
        add("DELETE", "/lsj/v1/user/address/{id}", order, "deleteAddress");
        add("GET", "/lsj/v1/idcard/my", order, "idcards");
        add("POST", "/lsj/v1/idcard/upload", order, "uploadIdcard");
        add("DELETE", "/lsj/v1/idcard/detail", order, "deleteIdcard");
        add("PUT", "/lsj/v1/order/fill_id_card", order, "fillIdCard");
        // 8. coupons, coins
        add("GET", "/lsj/v2/coupon/list", order, "coupons");
        add("GET", "/lsj/v2/coupon/earn", order, "earn");
        add("GET", "/lsj/v2/coupon/pay_list", order, "payCoupons");
        add("POST", "/lsj/v2/coupon/share", order, "couponShare");
        add("POST", "/lsj/v3/member/wechat_pay", order, "memberPay");
        add("GET", "/lsj/v3/gold_coin/disclosure_list", order, "coinGoods");
        add("GET", "/lsj/v3/goods_tlj/list", order, "tljList");
        add("GET", "/lsj/v3/goods_tlj/goods_list", order, "tljGoods");
        add("POST", "/lsj/v3/goods_tlj/exchange", order, "tljExchange");
        add("GET", "/lsj/v1/user/my/coinLogs", order, "coinLogs");
        // 9. daily sign-in
        add("GET", "/lsj/v3/daily_sign/get_sign_info", order, "signInfo");
        add("POST", "/lsj/v3/daily_sign/sign_in", order, "signIn");
        add("GET", "/lsj/v3/daily_sign/get_sign_record", order, "signRecord");
        add("GET", "/lsj/v3/daily_sign/get_receive_status", order, "receiveStatus");
        add("POST", "/lsj/v3/daily_sign/receive_sign_order", order, "receiveSignOrder");

        PublishApi publish = new PublishApi(state);
        // 11. publishing, with the COS upload stand-in
        add("GET", "/lsj/v3/disclosure/by_id", publish, "byId");
        add("GET", "/lsj/v1/get_sign", publish, "getSign");
        add("POST", "/lsj/v3/disclosure/add_by_user", publish, "addByUser");
        add("GET", "/lsj/v2/disclosure/sync/goods_url", publish, "syncGoodsUrl");
        add("GET", "/lsj/v3/disclosure/my_publish", publish, "myPublish");
        add("DELETE", "/lsj/v3/disclosure/user_publish", publish, "deletePublish");
        add("GET", "/lsj/v3/disclosure/user_publish", publish, "userPublish");
        add("POST", "/cos/upload", publish, "cosUpload");
        add("GET", "/cos/files/{path*}", publish, "cosFile");
        // 12. subscriptions
        add("GET", "/lsj/v3/favorite/list", publish, "favoriteList");
        add("GET", "/lsj/v3/favorite/hot_sell_category", publish, "hotSellCategory");
        add("GET", "/lsj/v3/favorite/settings", publish, "favoriteSettings");
        add("GET", "/lsj/v3/favorite/favorite_count", publish, "favoriteCount");
        add("POST", "/lsj/v3/favorite", publish, "subscribe");
        add("DELETE", "/lsj/v3/favorite", publish, "unsubscribe");
    }

    /** Registers a handler: a public method of api taking a Request and returning the answer. */
    private void add(String method, String path, Object api, String name) {
        try {
            routes.add(new Route(method, path, api, api.getClass().getMethod(name, Request.class)));
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer;
        try {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
            answer = dispatch(request);
        } catch (Request.Fail fail) {
            code = fail.code;
            answer = error(fail.code, fail.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            answer = error(500, String.valueOf(e));
        }
        byte[] bytes;
        String type;
        if (answer instanceof byte[]) {
            bytes = (byte[]) answer;
            type = "application/octet-stream";
        } else {
            bytes = JSON.toJSONString(answer).getBytes(UTF8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object dispatch(Request request) {
        Route best = null;
        Map<String, String> bestParams = null;
        for (Route route : routes) {
            if (!route.method.equals(request.method)) {
                continue;
            }
            Map<String, String> params = route.match(request.path);
            // where a literal path and a pattern both match, the one with fewer path parameters wins
            if (params != null && (best == null || params.size() < bestParams.size())) {
                best = route;
                bestParams = params;
            }
        }
        if (best == null) {
            throw new Request.Fail(404, "no such endpoint: " + request.method + " " + request.path);
        }
        request.pathParams.putAll(bestParams);
        try {
            synchronized (state) {
                return best.handler.invoke(best.api, request);
            }
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("message", message);
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** One row of the routing table; {name} matches one path segment, {name*} the rest of the path. */
    private static class Route {
        final String method;
        final Object api;
        final Method handler;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();

        Route(String method, String path, Object api, Method handler) {
            this.method = method;
            this.api = api;
            this.handler = handler;
            StringBuilder regex = new StringBuilder();
            Matcher m = Pattern.compile("\\{(\\w+)(\\*?)\\}").matcher(path);
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start())));
                regex.append(m.group(2).isEmpty() ? "([^/]+)" : "(.+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            pattern = Pattern.compile(regex.toString());
        }

        Map<String, String> match(String path) {
            Matcher m = pattern.matcher(path);
            if (!m.matches()) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < names.size(); i++) {
                params.put(names.get(i), Request.decode(m.group(i + 1)));
            }
            return params;
        }
    }
}
