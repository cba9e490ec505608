/*
 * Public-field page of GoodsDetail entries where page_mark is an int but total_page and
 * total_count are Strings.
 */
package com.valrenia.www.model.coupon;

import com.valrenia.www.home.GoodsDetail;

import java.io.Serializable;
import java.util.List;

public class PagedList implements Serializable {

        public int page_mark;
        public String total_page;
        public String total_count;
        public List<GoodsDetail> datas;
}
