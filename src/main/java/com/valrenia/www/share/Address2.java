package com.valrenia.www.share;

import com.valrenia.www.model.coupon.Address;

/**
 * Primary delivery address of the user (an Address) together with the ID card chosen for it
 * (default_id_card: card id, 0 = none yet, -1 = not uploading).
 */
public class Address2 extends Address {
    private int default_id_card;
    private String full_name;
    private String card_id;

    public int getDefault_id_card() {
        return default_id_card;
    }

    public void setDefault_id_card(int default_id_card) {
        this.default_id_card = default_id_card;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }
}
