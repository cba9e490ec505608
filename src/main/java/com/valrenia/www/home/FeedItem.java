/*
 * Flat public-field record of one feed entry with no methods. String fields start as null except
 * fav_id, and the int flags and counts default to 0.
 */
package com.valrenia.www.home;

import java.io.Serializable;

public class FeedItem implements Serializable {

        public String gid;
        public String price;
        public String image_url;
        public String title;
        public String v_detail;
        public String rec_desc;
        public String subscribed;
        public String url_string;
        public String editor_rec_desc;
        public String roof_placement_image;
        public String mall;
        public String value_percentage;
        public String id;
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
        public String user_name;  // 分享人昵称
        public String user_icon;  // 分享人头像
        /**
         * Initialized to an empty string, unlike the other String fields, which start as null.
         */
        public String fav_id = "";  // 收藏ID
        public String release_time;  // 发布时间
        /**
         * A long, so it holds whole values past the int range.
         */
        public long timestamp;
}
