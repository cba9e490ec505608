/*
 * Public-field container grouping several lists of nested records with a few flags and strings.
 * The nested classes hold public fields only and have no behaviour.
 */
package com.valrenia.www.home;

import java.util.List;

public class HomeData {

        public List<HeadBarItem> head_bars_one;
        /**
         * HeadBarAltItem has exactly the same fields as HeadBarItem but is a separate type, so
         * items cannot be moved between the two lists without copying.
         */
        public List<HeadBarAltItem> head_bars_two;
        public List<RankGoods> goods_ranks;
        public RankTips today_rank_words;
        /**
         * Elements are typed Object, so callers must cast each one to use it.
         */
        public List<Object> channels;
        public List<Object> banners;
        public List<Object> sort_bars;
        public boolean new_user;
        public boolean received_redpackage;
        public String placeholder;
        /**
         * Uses the nested IndexEntry type, not the empty AlertData class in this package.
         */
        public IndexEntry alert_data;

        public static class HeadBarItem {
                public String icon;
                public String url;
                public float rate;
                public int id;
                public String track_info;
                public String name;
        }

        public static class HeadBarAltItem {
                public String icon;
                public String url;
                public float rate;
                public int id;
                public String track_info;
                public String name;
        }
        public static class RankGoods {
                public int eid;
                public String image;
                public int type;
                public String url_string;
                public String title;
                public String v_detail;
                public String single_price;
                public String track_info;
        }
        public static class RankTips {
                public String tips;
                public String title;
        }
        /**
         * is_show is a primitive boolean and defaults to false when not set.
         */
        public static class IndexEntry {
                public String index_title;
                public String index_img;
                public boolean is_show;
                public String track_info;
                public String url;
                public String url_native;
                public String recommend_text;
                public String activity_did;
        }
}
