/*
 * Holds two lists of the same Coupon type, with usable coupons in coupons and unusable ones in
 * un_coupons; either list is null until its setter runs. Coupon mixes reply data (code, title,
 * info, description, end time and amount as text) with two screen-side fields, type and checked,
 * that the reply never fills.
 */
package com.valrenia.www.model.coupon;

import java.util.List;

/**
 * Coupons for an order: coupons can be used, un_coupons cannot. Also the item type of the
 * user's coupon list (CouponListBean) and of the coupon applied to an order (OrderDetailBean).
 * Coupon.type and Coupon.checked are set by the list screen, not by the response.
 */
public class CouponListResponse {
    private List<Coupon> coupons;
    private List<Coupon> un_coupons;

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public List<Coupon> getUn_coupons() {
        return un_coupons;
    }

    public void setUn_coupons(List<Coupon> un_coupons) {
        this.un_coupons = un_coupons;
    }

    /**
     * Static nested, so CouponListBean and OrderDetailBean can hold Coupon objects without any
     * CouponListResponse instance.
     */
    public static class Coupon {
        /**
         * Before the screen sets them, the primitive defaults apply: type is 0 and checked is
         * false, so a freshly read coupon starts unchecked.
         */
        private int type;
        private boolean checked;
        private String coupon_code;
        private String title;
        private String info;
        private String des;
        private long end_time;
        /**
         * The amount is text, e.g. "10", and must be parsed before any arithmetic; end_time is a
         * raw long whose unit this class does not fix.
         */
        private String amount;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getCoupon_code() {
            return coupon_code;
        }

        public void setCoupon_code(String coupon_code) {
            this.coupon_code = coupon_code;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }
}
