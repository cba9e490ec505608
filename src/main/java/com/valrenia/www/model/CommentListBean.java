/*
 * Holds one page of comments as a list of CommentBean, together with a paging mark and a total
 * count. A CommentBean refers to further CommentBean objects through children, so a thread and its
 * replies form a tree. The same class serves both threads and replies, and which fields are filled
 * tells them apart. Accessors read and write fields with no checks or copies, so any list returned
 * is the stored list itself.
 */
package com.valrenia.www.model;

import java.util.List;

/**
 * One page of comments of an entity. Top-level comments and their replies (children) are both
 * CommentBean: a thread carries its author (icon, nick) and children, a reply the replier and
 * receiver nicknames.
 */
public class CommentListBean {
    private int page_mark;
    /**
     * The total is stored apart from result and is not its size; nothing here keeps the two in
     * step.
     */
    private int total;
    private List<CommentBean> result;

    public int getPage_mark() {
        return page_mark;
    }

    public void setPage_mark(int page_mark) {
        this.page_mark = page_mark;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<CommentBean> getResult() {
        return result;
    }

    public void setResult(List<CommentBean> result) {
        this.result = result;
    }

    public static class CommentBean {
        private int id;
        private String uid;
        private String icon;
        private String nick;
        private String content;
        private String time;
        /**
         * like_num is a count and liked is an int flag. Nothing here keeps the two consistent, so
         * code that toggles a like must update both fields.
         */
        private int like_num;
        private int liked;
        /**
         * Unset int fields such as del, parent_id and reply read as 0.
         */
        private int del;
        private int parent_id;
        private int reply;
        private String replier_nick;
        private String receiver_nick;
        /**
         * Replies are CommentBean objects again, and nothing stops a child from having its own
         * children. Code walking the tree should not assume a single level, and must allow for
         * null when this field was never set.
         */
        private List<CommentBean> children;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getLike_num() {
            return like_num;
        }

        public void setLike_num(int like_num) {
            this.like_num = like_num;
        }

        public int getLiked() {
            return liked;
        }

        public void setLiked(int liked) {
            this.liked = liked;
        }

        public int getDel() {
            return del;
        }

        public void setDel(int del) {
            this.del = del;
        }

        public int getParent_id() {
            return parent_id;
        }

        public void setParent_id(int parent_id) {
            this.parent_id = parent_id;
        }

        public int getReply() {
            return reply;
        }

        public void setReply(int reply) {
            this.reply = reply;
        }

        public String getReplier_nick() {
            return replier_nick;
        }

        public void setReplier_nick(String replier_nick) {
            this.replier_nick = replier_nick;
        }

        public String getReceiver_nick() {
            return receiver_nick;
        }

        public void setReceiver_nick(String receiver_nick) {
            this.receiver_nick = receiver_nick;
        }

        public List<CommentBean> getChildren() {
            return children;
        }

        public void setChildren(List<CommentBean> children) {
            this.children = children;
        }
    }
}
