package com.valrenia.www.model;

/**
 * State of the sign-in prize. status: 0 not yet, 1 claimable, 2 claimed, 3 ended.
 * sign_order_status: 1 create, 2 detail, 3 confirm, 4 deleted.
 */
public class SignPrizeBean {
    private int status;
    private int sign_order_status;
    private String sign_order_sn;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSign_order_status() {
        return sign_order_status;
    }

    public void setSign_order_status(int sign_order_status) {
        this.sign_order_status = sign_order_status;
    }

    public String getSign_order_sn() {
        return sign_order_sn;
    }

    public void setSign_order_sn(String sign_order_sn) {
        this.sign_order_sn = sign_order_sn;
    }
}
