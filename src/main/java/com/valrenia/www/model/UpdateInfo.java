package com.valrenia.www.model;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID of 1. Adding fields keeps older serialized copies
 * readable, with the new fields left at their defaults, but changing a field's type breaks reading
 * them.
 */
public class UpdateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String update;

    /**
     * Version, build and size are all held as text, so any numeric comparison must parse them
     * first.
     */
    private String target_version;

    private String target_build;

    private String apk_url;

    private String content;

    private String title;

    private String target_size;

    /**
     * is_pop is an int and reads 0 when unset.
     */
    private int is_pop;

    private String back_img;

    /**
     * @return update
     */

    public String getUpdate() {
        return update;
    }

    /**
     * @param update 要设置的 update
     */

    public void setUpdate(String update) {
        this.update = update;
    }

    /**
     * @return target_version
     */

    public String getTarget_version() {
        return target_version;
    }

    /**
     * @param target_version 要设置的 target_version
     */

    public void setTarget_version(String target_version) {
        this.target_version = target_version;
    }

    /**
     * @return target_build
     */

    public String getTarget_build() {
        return target_build;
    }

    /**
     * @param target_build 要设置的 target_build
     */

    public void setTarget_build(String target_build) {
        this.target_build = target_build;
    }

    /**
     * @return apk_url
     */

    public String getApk_url() {
        return apk_url;
    }

    /**
     * @param apk_url 要设置的 apk_url
     */

    public void setApk_url(String apk_url) {
        this.apk_url = apk_url;
    }

    /**
     * @return content
     */

    public String getContent() {
        return content;
    }

    /**
     * @param content 要设置的 content
     */

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return title
     */

    public String getTitle() {
        return title;
    }

    /**
     * @param title 要设置的 title
     */

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return target_size
     */

    public String getTarget_size() {
        return target_size;
    }

    /**
     * @param target_size 要设置的 target_size
     */

    public void setTarget_size(String target_size) {
        this.target_size = target_size;
    }

    /**
     * @return is_pop
     */

    public int getIs_pop() {
        return is_pop;
    }

    /**
     * @param is_pop 要设置的 is_pop
     */

    public void setIs_pop(int is_pop) {
        this.is_pop = is_pop;
    }

    /**
     * @return back_img
     */

    public String getBack_img() {
        return back_img;
    }

    /**
     * @param back_img 要设置的 back_img
     */

    public void setBack_img(String back_img) {
        this.back_img = back_img;
    }

}
