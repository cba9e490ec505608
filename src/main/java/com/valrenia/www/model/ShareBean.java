/*
 * Wraps a single share_info object that holds the title, the content text, the image url and the
 * luckiest_mark text of a share. The outer getter returns null until setShare_info runs, so
 * share_info must be checked before any of its fields are read.
 */
package com.valrenia.www.model;

/**
 * Red-packet share info of an order, used for the mini-program share.
 */
public class ShareBean {
    private ShareInfoBean share_info;

    public ShareInfoBean getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfoBean share_info) {
        this.share_info = share_info;
    }

    public static class ShareInfoBean {
        private String title;
        private String content;
        private String img_url;
        /**
         * Kept as text, not a number or a flag; this class gives it no meaning of its own.
         */
        private String luckiest_mark;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getLuckiest_mark() {
            return luckiest_mark;
        }

        public void setLuckiest_mark(String luckiest_mark) {
            this.luckiest_mark = luckiest_mark;
        }
    }
}
