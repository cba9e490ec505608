/*
 * Holds one page of results: an int page_mark and a CabbageSelection that keeps its items in an
 * effective list and an overdue list. The two lists use separate item types, EffectiveCabbageItem
 * and OverdueCabbageItem, which declare the same thirteen fields with the same types and
 * accessors. The same data fits either type, but a list of one type cannot be assigned to the
 * other. Reading an item goes from result to a list to an item. Each step can be null, because
 * nothing here creates a CabbageSelection or a list.
 */
package com.valrenia.www.model;

import java.util.List;

public class CabbageResult {

    /**
     * Passed through untouched; nothing in this class reads or derives it, so its meaning rests
     * entirely on whoever sets it.
     */
    private int page_mark;
    private CabbageSelection result;

    /**
     * Returns null until setResult runs, so callers must check it before asking for either list.
     */
    public CabbageSelection getResult() {
        return result;
    }

    public void setResult(CabbageSelection result) {
        this.result = result;
    }

    public int getPage_mark() {
        return page_mark;
    }

    public void setPage_mark(int page_mark) {
        this.page_mark = page_mark;
    }

    /**
     * Static nested, so it is built on its own and attached through CabbageResult.setResult.
     */
    public static class CabbageSelection {

        private List<EffectiveCabbageItem> effective_selected_cabbage;
        private List<OverdueCabbageItem> overdue_selected_cabbage;

        public List<EffectiveCabbageItem> getEffective_selected_cabbage() {
            return effective_selected_cabbage;
        }

        /**
         * Keeps the caller's list reference, so items added to or removed from that list later
         * also change what the getter returns; the same holds for the overdue list.
         */
        public void setEffective_selected_cabbage(List<EffectiveCabbageItem> effective_selected_cabbage) {
            this.effective_selected_cabbage = effective_selected_cabbage;
        }

        public List<OverdueCabbageItem> getOverdue_selected_cabbage() {
            return overdue_selected_cabbage;
        }

        public void setOverdue_selected_cabbage(List<OverdueCabbageItem> overdue_selected_cabbage) {
            this.overdue_selected_cabbage = overdue_selected_cabbage;
        }

        /**
         * Its field set matches EffectiveCabbageItem one for one; a field added or retyped here
         * has to change there as well if items are to stay interchangeable.
         */
        public static class OverdueCabbageItem {
            private String icon_sign;
            private int id;
            private String image;
            private String mall;
            /**
             * A double, unlike the int fields beside it, so a fractional value such as 0.85 is
             * kept as is.
             */
            private double rate;
            private String title;
            private int type;
            private String v_detail;
            private String editor_rec_desc;
            /**
             * An int rather than a boolean; no value is rejected.
             */
            private int free_post;
            private String coupon;
            /**
             * url_string and track_info are public, so code can read or write them directly as
             * well as through their accessors; both routes touch the same field.
             */
            public String url_string;
            public String track_info;

            public String getTrack_info() {
                return track_info;
            }

            public void setTrack_info(String track_info) {
                this.track_info = track_info;
            }

            public String getUrl_string() {
                return url_string;
            }

            public void setUrl_string(String url_string) {
                this.url_string = url_string;
            }

            public String getIcon_sign() {
                return icon_sign;
            }

            public void setIcon_sign(String icon_sign) {
                this.icon_sign = icon_sign;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public double getRate() {
                return rate;
            }

            public void setRate(double rate) {
                this.rate = rate;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getV_detail() {
                return v_detail;
            }

            public void setV_detail(String v_detail) {
                this.v_detail = v_detail;
            }

            public String getEditor_rec_desc() {
                return editor_rec_desc;
            }

            public void setEditor_rec_desc(String editor_rec_desc) {
                this.editor_rec_desc = editor_rec_desc;
            }

            public String getMall() {
                return mall;
            }

            public void setMall(String mall) {
                this.mall = mall;
            }

            public int getFree_post() {
                return free_post;
            }

            public void setFree_post(int free_post) {
                this.free_post = free_post;
            }

            public String getCoupon() {
                return coupon;
            }

            public void setCoupon(String coupon) {
                this.coupon = coupon;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
        /**
         * Same shape as OverdueCabbageItem but a separate type, so the two lists stay distinct;
         * turning one kind of item into the other means copying each field across.
         */
        public static class EffectiveCabbageItem {
            private String icon_sign;
            private int id;
            private String image;
            private String mall;
            private double rate;
            private String title;
            private int type;
            private String v_detail;
            private String editor_rec_desc;
            private int free_post;
            private String coupon;
            /**
             * Public like their counterparts in OverdueCabbageItem, so direct field access and the
             * accessors share one value.
             */
            public String url_string;
            public String track_info;

            public String getTrack_info() {
                return track_info;
            }

            public void setTrack_info(String track_info) {
                this.track_info = track_info;
            }

            public String getUrl_string() {
                return url_string;
            }

            public void setUrl_string(String url_string) {
                this.url_string = url_string;
            }

            public String getIcon_sign() {
                return icon_sign;
            }

            public void setIcon_sign(String icon_sign) {
                this.icon_sign = icon_sign;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public double getRate() {
                return rate;
            }

            public void setRate(double rate) {
                this.rate = rate;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getV_detail() {
                return v_detail;
            }

            public void setV_detail(String v_detail) {
                this.v_detail = v_detail;
            }

            public String getEditor_rec_desc() {
                return editor_rec_desc;
            }

            public void setEditor_rec_desc(String editor_rec_desc) {
                this.editor_rec_desc = editor_rec_desc;
            }

            public String getMall() {
                return mall;
            }

            public void setMall(String mall) {
                this.mall = mall;
            }

            public int getFree_post() {
                return free_post;
            }

            public void setFree_post(int free_post) {
                this.free_post = free_post;
            }

            public String getCoupon() {
                return coupon;
            }

            public void setCoupon(String coupon) {
                this.coupon = coupon;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
