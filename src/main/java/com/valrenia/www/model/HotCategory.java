/*
 * Holds one category's id, name, icon, subscription flag and fav_id, through plain accessors with
 * no checks.
 */
package com.valrenia.www.model;

/**
 * A hot category that can be subscribed to. fav_id is the favourite id used to unsubscribe.
 */
public class HotCategory {
    private String id;
    private String name;
    private String icon;
    /**
     * subscribe and fav_id are set separately. Nothing here clears fav_id when subscribe is set to
     * false, so code that changes one should update the other.
     */
    private boolean subscribe;
    private String fav_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public String getFav_id() {
        return fav_id;
    }

    public void setFav_id(String fav_id) {
        this.fav_id = fav_id;
    }
}
