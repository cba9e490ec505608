package com.valrenia.www.share;

import java.io.Serializable;

/**
 * The goods of an order: whether customs needs an ID card, whether stock must be checked
 * (stock 1) and where the goods come from.
 */
public class Disclosure implements Serializable {
    private String id;
    private String source;
    private boolean needIdCard;
    private int stock;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isNeedIdCard() {
        return needIdCard;
    }

    public void setNeedIdCard(boolean needIdCard) {
        this.needIdCard = needIdCard;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }
}
