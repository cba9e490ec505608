/*
 * Wraps one private SharedPreferences file, valrenia_configG, with typed getters and setters,
 * JSON-backed user and draft records, comma-separated history lists, and two in-memory lists that
 * last only as long as the process. Every preference method first calls init, which reassigns the
 * shared static sp from the given Context. Writes use commit, which writes synchronously and
 * returns whether it succeeded; the history methods discard that result.
 */
package com.valrenia.www.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrenia.www.model.RecommendInfo;
import com.valrenia.www.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PrefsStore {

    /**
     * Reassigned by each call through init; code reading it directly sees whatever the last call
     * set, or null before the first call.
     */
    public static SharedPreferences sp = null;

    public static final String IS_FIRST_FROM_TB_BACK = "is_first_from_tb_back";
    public static final String IS_FIRST_TIP = "is_first_tip";

    public static final String spName = "valrenia_configG";
    public static final String PHONE = "phone";
    public static final String DIALOG_TITLE = "dialog_title";
    public static final String SEARCH_TITLE = "search_title";
    public static final String TABBAR_ENABLE = "tabbar_enable";
    public static final String MINI_PROGRAM = "mini_program";
    public static final String FOREIGN_MALLS = "foreign_malls";
    public static final String DIFF_PAY = "diff_pay";
    public static final String TABBAR_VERSION = "tabbar_version";
    public static final String USER_INFO = "user_inf";
    public static final String PUBLISH_TEMP = "publish_temp";
    public static final String SHARE_CODE = "share_code";
    public static final String SHARE_ENTITYID = "share_id";
    public static final String SHARE_TYPE = "share_type";
    public static final String SHARE_SUCCESS = "share_success";
    public static final String SESSION_ID = "session_id";
    public static final String COMMENT_CONTENT = "comment_content";
    public static final String CHECK_UPDATE_TIME = "check_update_time";
    public static final String ACTIVITY_TYPE = "activity_type";
    public static final String IS_TODAY = "is_today";
    public static final String CURRENTDATE = "current_date";
    public static final String USER_AGENT = "user_agent";
    public static final String FIRST_IN = "first_in";
    public static final String REPLACE_CLIP_BOARD = "replace_clip_board";
    public static final String VERSION_CODE = "version_code";
    public static final String SEARCH_CLIP_BOARD = "search_clip_board";
    /**
     * Holds at most two class names, oldest first, maintained by addActivityToStatck.
     */
    public static List<String> listPages = new ArrayList<>();
    /**
     * Accumulates values passed to putArrayString during this process; it starts empty on each
     * launch and is never loaded from storage.
     */
    public static List<String> tklList = new ArrayList<>();
    public static final String FLOAT_IMG_CLICK_TIME = "float_img_click_time";


    private static void init(Context context, String spname) {
        sp = context.getSharedPreferences(spname, Context.MODE_PRIVATE);
    }

    // 保存Boolean值
    public static boolean putBoolean(Context context, String key, boolean value) {
        init(context, spName);
        return sp.edit().putBoolean(key, value).commit();
    }

    // 获取Boolean值
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        init(context, spName);
        return sp.getBoolean(key, defValue);
    }

    // 保存int值
    public static boolean putInt(Context context, String key, int value) {
        init(context, spName);
        return sp.edit().putInt(key, value).commit();
    }

    // 获取int值
    public static int getInt(Context context, String key, int defValue) {
        init(context, spName);
        return sp.getInt(key, defValue);
    }

    // 保存long值
    public static boolean putLong(Context context, String key, long value) {
        init(context, spName);
        return sp.edit().putLong(key, value).commit();
    }

    // 获取long值
    public static long getLong(Context context, String key, long defValue) {
        init(context, spName);
        return sp.getLong(key, defValue);
    }

    // 保存String值
    public static boolean putString(Context context, String key, String value) {
        init(context, spName);
        return sp.edit().putString(key, value).commit();
    }

    //保存到集合
    public static boolean putArrayString(Context context, String key, String value) {
        // The whole in-memory list is serialized as a JSON array and replaces whatever was under
        // key, so after putArrayString with x then with y the key holds ["x","y"], even if the two
        // calls used different keys.
        tklList.add(value);
        init(context, spName);
        String jsonArray = JSON.toJSONString(tklList);
        return sp.edit().putString(key, jsonArray).commit();
    }

    // 获取String值
    public static String getString(Context context, String key, String defValue) {
        init(context, spName);
        return sp.getString(key, defValue);
    }


    /**
     * 查询用户信息
     */
    public static UserInfo getmUser(Context mContext) {
        // Returns null when nothing is stored or the stored value is empty; otherwise fastjson
        // maps the stored JSON onto UserInfo.
        init(mContext, spName);
        String userInfo = sp.getString(USER_INFO, "");

        if (!TextUtils.isEmpty(userInfo)) {

            return JSONObject.parseObject(userInfo, UserInfo.class);
        } else {
            return null;
        }
    }

    /**
     * 保存用户信息
     */
    public static boolean setmUser(Context mContext, String userInfo) {
        // Stores the caller's string as is, so it must be UserInfo JSON for getmUser to read it
        // back.
        init(mContext, spName);
        return sp.edit().putString(USER_INFO, userInfo).commit();
    }

    /**
     * 查询暂存的发布内容
     */
    public static RecommendInfo getPublish_temp(Context mContext) {
        init(mContext, spName);
        String publishTemp = sp.getString(PUBLISH_TEMP, "");

        // Only an absent or empty draft yields null; any other text is handed to fastjson.
        if (!"".equals(publishTemp)) {

            return JSONObject.parseObject(publishTemp, RecommendInfo.class);
        } else {
            return null;
        }
    }

    /**
     * 暂存发布内容
     */
    public static boolean setPublish_temp(Context mContext, String temp) {
        init(mContext, spName);
        return sp.edit().putString(PUBLISH_TEMP, temp).commit();
    }

    //保存搜索记录，以逗号分隔
    public static void save(Context context, String key, String text) {

        init(context, spName);
        // Example: stored "a,b," with text "c" becomes "a,b,c,", while text "b" leaves it
        // unchanged. The prefixed comma lets the first entry match as well.
        String searchString = sp.getString(key, "");
        // History is stored as "a,b," with the oldest entry first. The duplicate check matches
        // whole entries only.
        if (!("," + searchString).contains("," + text + ",")) {
            StringBuilder stringBuilder = new StringBuilder(searchString)
                    .append(text + ",");
            sp.edit().putString(key, stringBuilder.toString()).commit();
        }
    }

    //删除历史记录
    public static void splite(Context context, String key, String text) {
        // Example: stored "a,b,c," with text "b" becomes ",a,b,c,", then ",a,c," after the
        // replace, then "a,c," once the added leading comma is cut; an absent entry leaves storage
        // untouched.
        init(context, spName);
        String searchString = sp.getString(key, "");
        if (("," + searchString).contains("," + text + ",")) {
            // Removes the whole entry equal to text together with its separating comma.
            searchString = ("," + searchString).replace("," + text + ",", ",").substring(1);
            sp.edit().putString(key, searchString).commit();
        }
    }

    /**
     * 查看是否重复
     */
    public static boolean isHistoryTitle(Context context, String key, String text) {
        init(context, spName);
        String searchString = sp.getString(key, "");
        // This matches whole entries only, so stored "ab," reports false for "a".
        if (("," + searchString).contains("," + text + ",")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 清除历史记录
     */
    public static void cleanHistory(Context context, String key) {
        init(context, spName);
        sp.edit().putString(key, "").commit();
    }


    //添加activity到栈，最多保留两个
    public static void addActivityToStatck(String className) {
        // Adding A, B, then C leaves [B, C]: once two names are held, the oldest is dropped before
        // appending.
        if (listPages.size() < 2)
            listPages.add(className);
        else {
            listPages.remove(0);
            listPages.add(className);
        }

    }

    public static String getLastTwoPage() {
        // Returns the name added just before the latest one, so [B, C] gives B; while fewer than
        // two names have been added it returns an empty string.
        if (listPages.size() < 2) {
            return "";
        }
        return listPages.get(0);
    }


}
