/*
 * Holds the values for one share: text fields, an image and a separate share_image, a url, a time
 * string and a double rate. Each sits behind a getter and setter with no checks or defaults.
 */
package com.valrenia.www.model;

public class ShareInfo {

    private String image;
    private String title;
    private String editor_rec;
    private String copywriting;
    private String url_string;
    /**
     * The only numeric field; it reads back as 0.0 until set.
     */
    private double rate;
    private String time_string;
    /**
     * Separate from image; nothing here copies one into the other, so each must be set on its own.
     */
    private String share_image;
    private String v_detail;

    public String getV_detail() {
        return v_detail;
    }

    public void setV_detail(String v_detail) {
        this.v_detail = v_detail;
    }

    public String getShare_image() {
        return share_image;
    }

    public void setShare_image(String share_image) {
        this.share_image = share_image;
    }

    public String getTime_string() {
        return time_string;
    }

    public void setTime_string(String time_string) {
        this.time_string = time_string;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEditor_rec() {
        return editor_rec;
    }

    public void setEditor_rec(String editor_rec) {
        this.editor_rec = editor_rec;
    }

    public String getCopywriting() {
        return copywriting;
    }

    public void setCopywriting(String copywriting) {
        this.copywriting = copywriting;
    }

    public String getUrl_string() {
        return url_string;
    }

    public void setUrl_string(String url_string) {
        this.url_string = url_string;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }
}
