/*
 * Holds one page of history entries, an int page_mark plus a list of HistoryItem. Both the page
 * and the nested item type are Serializable, so a page can pass through Java object serialization
 * together with its items. For that to succeed, the list object passed to setResult must itself be
 * serializable, because the field is typed only as List.
 */
package com.valrenia.www.model;

import java.io.Serializable;
import java.util.List;

public class HistoryPage implements Serializable {
    private int page_mark;
    private List<HistoryItem> result;

    public int getPage_mark() {
        return page_mark;
    }

    public void setPage_mark(int page_mark) {
        this.page_mark = page_mark;
    }

    public List<HistoryItem> getResult() {
        return result;
    }

    public void setResult(List<HistoryItem> result) {
        this.result = result;
    }

    /**
     * Stays Serializable because the page holds these items; serializing a page that contains a
     * non-serializable element would throw NotSerializableException.
     */
    public static class HistoryItem implements Serializable {
        private int aid;
        private String editor_rec_desc;
        private String title;
        private String image_url;
        private String mall;
        private String v_detail;
        private String url_string;
        private String time_string;
        /**
         * An int flag stored without a range check; 0 until set.
         */
        private int buy_status;

        /**
         * Public, unlike the other fields, so it can be changed directly as well as through its
         * accessors.
         */
        public String track_info;

        public String getTrack_info() {
            return track_info;
        }

        public void setTrack_info(String track_info) {
            this.track_info = track_info;
        }

        public int getAid() {
            return aid;
        }

        public void setAid(int aid) {
            this.aid = aid;
        }

        public String getEditor_rec_desc() {
            return editor_rec_desc;
        }

        public void setEditor_rec_desc(String editor_rec_desc) {
            this.editor_rec_desc = editor_rec_desc;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getMall() {
            return mall;
        }

        public void setMall(String mall) {
            this.mall = mall;
        }

        public String getV_detail() {
            return v_detail;
        }

        public void setV_detail(String v_detail) {
            this.v_detail = v_detail;
        }

        public String getUrl_string() {
            return url_string;
        }

        public void setUrl_string(String url_string) {
            this.url_string = url_string;
        }

        public String getTime_string() {
            return time_string;
        }

        public void setTime_string(String time_string) {
            this.time_string = time_string;
        }

        public int getBuy_status() {
            return buy_status;
        }

        public void setBuy_status(int buy_status) {
            this.buy_status = buy_status;
        }
    }
}
