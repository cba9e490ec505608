/*
 * Holds a single list of CouponListResponse.Coupon, so coupons from this list and from the order
 * coupon reply are the same class; the list is null until set.
 */
package com.valrenia.www.model.coupon;

import java.util.List;

/**
 * The user's coupons of one kind.
 */
public class CouponListBean {
    private List<CouponListResponse.Coupon> coupons;

    public List<CouponListResponse.Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<CouponListResponse.Coupon> coupons) {
        this.coupons = coupons;
    }
}
