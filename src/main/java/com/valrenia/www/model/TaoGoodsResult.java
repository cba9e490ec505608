package com.valrenia.www.model;

/**
 * Result of matching clipboard text to a Taobao item: short_url when an item was found,
 * otherwise search_title to search by, otherwise type (1 = no goods).
 */
public class TaoGoodsResult {
    private String short_url;
    private String search_title;
    private int type;

    public String getShort_url() {
        return short_url;
    }

    public void setShort_url(String short_url) {
        this.short_url = short_url;
    }

    public String getSearch_title() {
        return search_title;
    }

    public void setSearch_title(String search_title) {
        this.search_title = search_title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
