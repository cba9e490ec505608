/*
 * Flat holder of the list header: tag text and image, a description, the subscribe state with its
 * ids, and the share title and image. Each field has one getter and one setter, and no field
 * depends on another, so the fields can be set in any order.
 */
package com.valrenia.www.model;

/**
 * Header of the bargain ("cabbage") list: the tag, whether it is subscribed (result) with its
 * favourite id, the entity to subscribe to (eid, e_type) and the share title and image.
 */
public class WonderTopResponse {
    private String tag_image;
    private String desc;
    private String tag_name;
    /**
     * A primitive, so it reads false rather than absent when never set; its getter is isResult.
     */
    private boolean result;
    /**
     * The favourite id that goes with result; like eid and e_type, it stays 0 when never set, so a
     * 0 can't be told apart from a missing value.
     */
    private int id;
    private int eid;
    private int e_type;
    private String share_title;
    private String share_image;

    public String getTag_image() {
        return tag_image;
    }

    public void setTag_image(String tag_image) {
        this.tag_image = tag_image;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEid() {
        return eid;
    }

    public void setEid(int eid) {
        this.eid = eid;
    }

    public int getE_type() {
        return e_type;
    }

    public void setE_type(int e_type) {
        this.e_type = e_type;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_image() {
        return share_image;
    }

    public void setShare_image(String share_image) {
        this.share_image = share_image;
    }
}
