/*
 * Holds one page of the user's disclosures: an int page_mark and a list of DisclosureItem, each
 * with its id, title, image url, purchase way text, timestamp, and collection and comment counts.
 * Nothing here pages or sorts the items; data is null until setData runs, and page_mark is 0 until
 * it is set.
 */
package com.valrenia.www.model.coupon;

import java.util.List;

/**
 * One page of the user's own disclosures (posts).
 */
public class DisclosureData {
    /**
     * An int defaults to 0, so a page that lacks this value looks the same as a page whose value
     * is 0.
     */
    private int page_mark;
    private List<DisclosureItem> data;

    public int getPage_mark() {
        return page_mark;
    }

    public void setPage_mark(int page_mark) {
        this.page_mark = page_mark;
    }

    public List<DisclosureItem> getData() {
        return data;
    }

    public void setData(List<DisclosureItem> data) {
        this.data = data;
    }

    public static class DisclosureItem {
        /**
         * The id is text, unlike the int ids of other beans, so it has to be compared with equals,
         * not ==.
         */
        private String did;
        private String title;
        private String image_url;
        private String purchase_way;
        /**
         * The timestamp and the two counts are primitives and read 0 when absent.
         */
        private long timestamp;
        private int collection_count;
        private int comment_count;

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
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

        public String getPurchase_way() {
            return purchase_way;
        }

        public void setPurchase_way(String purchase_way) {
            this.purchase_way = purchase_way;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public int getCollection_count() {
            return collection_count;
        }

        public void setCollection_count(int collection_count) {
            this.collection_count = collection_count;
        }

        public int getComment_count() {
            return comment_count;
        }

        public void setComment_count(int comment_count) {
            this.comment_count = comment_count;
        }
    }
}
