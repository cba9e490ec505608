/*
 * Flat public-field record of one goods entry with no methods. It repeats most FeedItem fields and
 * adds miniproject_url, track_info, time_string, did, sid, h5_image_url, isAorB, shareType and
 * shareId; the two classes are unrelated types.
 */
package com.valrenia.www.home;

import java.io.Serializable;

public class GoodsDetail implements Serializable {
        public String gid;
        public String price;
        public String url_string;
        public String title;
        public String v_detail;
        public String rec_desc;
        public String image_url;
        public String miniproject_url;
        public String mall;
        public String user_icon;
        public String user_name;
        public String track_info;
        public String release_time;
        public String time_string;
        public String roof_placement_image;
        public String editor_rec_desc;
        public String value_percentage;
        public String did;
        public String sid;
        public String h5_image_url;  //  h5的图片地址
        public String subscribed;
        public int status;
        public int type;
        public int source;
        public int buy_status;  //  是否已经购买
        public int goods_type;  //  商品类型
        public int is_collection;  //  是否已经收藏
        public int collection_count;  //  单品被收藏的数量
        public int comment_count;  //  单品被点评的数量
        public int roof_placement_status;  //  是否是置顶单品
        public int is_editor;  // 是否是小编推荐
        /**
         * Starts as an empty string rather than null, matching FeedItem.
         */
        public String fav_id = "";  //  收藏ID
        /**
         * The explicit 0 is the same value an int field would get by default.
         */
        public int isAorB = 0;
        public String shareType;
        public String shareId;
        public long timestamp;
}
