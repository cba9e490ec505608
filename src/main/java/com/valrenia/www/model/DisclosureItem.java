/*
 * Holds one goods list item as text fields plus two int codes, status and source, read and written
 * by plain accessors with no checks.
 */
package com.valrenia.www.model;

/**
 * Goods ("disclosure") list item of the gold-coin activity lists. status -1 marks an expired item.
 */
public class DisclosureItem {
    private String id;
    private String title;
    private String editor_rec_desc;
    /**
     * The price is text, so it is shown exactly as stored.
     */
    private String price;
    private String mall;
    private String image_url;
    /**
     * When status is never set it reads as 0, so only an explicit -1 marks the item as expired.
     */
    private int status;
    /**
     * source is an int here, while TopicGoodsItem keeps its source as a String, so the two cannot
     * be compared without converting one of them.
     */
    private int source;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEditor_rec_desc() {
        return editor_rec_desc;
    }

    public void setEditor_rec_desc(String editor_rec_desc) {
        this.editor_rec_desc = editor_rec_desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMall() {
        return mall;
    }

    public void setMall(String mall) {
        this.mall = mall;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
