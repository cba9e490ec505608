/*
 * Holds one goods record as public mutable fields with no methods, so any code can read or change
 * a field directly. The class implements Serializable but declares no serialVersionUID, so adding
 * or removing fields changes the computed serial version.
 */
package com.valrenia.www.model;

import java.io.Serializable;

public class Goods implements Serializable {
    public String id;
    public String did;
    public String aid;
    public String name;
    public String user_name;
    public String user_icon;
    public String title;
    public String icon;
    public String mall;
    public int type;
    public int comment_count;
    public String image_url;
    public String url_string;
    public String price;
    public long timestamp;
    public String tag_name;
    public String tag_image;
    public String description;
    public String time_string;
    public String value_percentage;
    public int buyable;
    public int goods_type;
    public int source;
    public int buy_status;
    public int status;
    public int is_editor;
    public String editor_rec_desc;
    public String rec_desc;
    public String deal_price;
    public int collection_count;
    public String release_time;
    public String v_detail;
    /**
     * isSubscribe, fav_id and track_info are the only fields with starting values, false and empty
     * strings; the other strings start null and the numbers zero.
     */
    public boolean isSubscribe = false;
    public String fav_id = "";

    public String track_info = "";
}
