/*
 * One page of comments in plain mutable beans: the outer class pairs a page_mark value with the
 * list of CommentBean entries. Nothing here validates or derives values, so missing parts stay
 * null or 0.
 */
package com.valrenia.www.share;

import java.util.List;

/**
 * One page of comments of the old goods detail screen.
 */
public class CommentListBean {
    /**
     * Stored as given; 0 when never set.
     */
    private int page_mark;
    /**
     * May be null, and the getter hands out this same list object, so caller changes show in the
     * bean.
     */
    private List<CommentBean> data;

    public int getPage_mark() {
        return page_mark;
    }

    public void setPage_mark(int page_mark) {
        this.page_mark = page_mark;
    }

    public List<CommentBean> getData() {
        return data;
    }

    public void setData(List<CommentBean> data) {
        this.data = data;
    }

    /**
     * A comment; when it answers another one, parent_* describe that comment (parent_content is
     * null otherwise).
     */
    public static class CommentBean {
        /**
         * All comment fields, ids included, are strings, so ids compare with equals, not ==.
         */
        private String id;
        private String user_name;
        private String user_avatar;
        private String content;
        private String parent_id;
        private String parent_uname;
        /**
         * The parent_* fields are filled only for a reply, so check parent_content for null before
         * building a quoted-reply line.
         */
        private String parent_content;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_avatar() {
            return user_avatar;
        }

        public void setUser_avatar(String user_avatar) {
            this.user_avatar = user_avatar;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getParent_id() {
            return parent_id;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public String getParent_uname() {
            return parent_uname;
        }

        public void setParent_uname(String parent_uname) {
            this.parent_uname = parent_uname;
        }

        public String getParent_content() {
            return parent_content;
        }

        public void setParent_content(String parent_content) {
            this.parent_content = parent_content;
        }
    }
}
