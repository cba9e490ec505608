/*
 * Holds one page of item search results: a paging mark, a total count and a list of
 * TitleSearchItem. Each item keeps only text fields, including its price, sales volume and coupon
 * amount, and the accessors store and return them without checks.
 */
package com.valrenia.www.model;

import java.util.List;

/**
 * One page of Taobao items found by title, each with its coupon (youhuiquan) and share link.
 */
public class CouponResponse {
    private int page_mark;
    /**
     * The total is stored apart from result, so it is not the size of result, and nothing here
     * keeps the two in step.
     */
    private int total;
    private List<TitleSearchItem> result;

    public int getPage_mark() {
        return page_mark;
    }

    public void setPage_mark(int page_mark) {
        this.page_mark = page_mark;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<TitleSearchItem> getResult() {
        return result;
    }

    public void setResult(List<TitleSearchItem> result) {
        this.result = result;
    }

    public static class TitleSearchItem {
        private String title;
        private String pict_url;
        private String shop_title;
        /**
         * volume, youhuiquan and zk_final_price are all strings, so sorting or comparing them as
         * numbers needs parsing first. Compared as text, "9.9" sorts after "10".
         */
        private String volume;
        private String youhuiquan;
        private String zk_final_price;
        /**
         * coupon_share_url and url are two separate links. Nothing here derives one from the
         * other, so either may be null while the other is set.
         */
        private String coupon_share_url;
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPict_url() {
            return pict_url;
        }

        public void setPict_url(String pict_url) {
            this.pict_url = pict_url;
        }

        public String getShop_title() {
            return shop_title;
        }

        public void setShop_title(String shop_title) {
            this.shop_title = shop_title;
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public String getYouhuiquan() {
            return youhuiquan;
        }

        public void setYouhuiquan(String youhuiquan) {
            this.youhuiquan = youhuiquan;
        }

        public String getZk_final_price() {
            return zk_final_price;
        }

        public void setZk_final_price(String zk_final_price) {
            this.zk_final_price = zk_final_price;
        }

        public String getCoupon_share_url() {
            return coupon_share_url;
        }

        public void setCoupon_share_url(String coupon_share_url) {
            this.coupon_share_url = coupon_share_url;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
