/*
 * Holds one page of the message centre as a list of MessageItem. Each item keeps fields for
 * several kinds of message in one flat class: sender fields, entity fields, comment texts, a link
 * string and order fields. Which fields are filled depends on the message, and any field a message
 * does not use stays null or 0. Accessors store and return values with no checks or copies.
 */
package com.valrenia.www.model;

import java.util.List;

/**
 * One page of the message centre. The id of the last item is the page_mark of the next request.
 */
public class MessageResponse {
    /**
     * There is no page_mark field here. The next request's mark comes from the last item's id, so
     * the order of this list matters, and an empty or null result leaves no mark to send.
     */
    private List<MessageItem> result;

    public List<MessageItem> getResult() {
        return result;
    }

    public void setResult(List<MessageItem> result) {
        this.result = result;
    }

    public static class MessageItem {
        private int id;
        private int message_type;
        private String message_title;
        private String icon;
        private String nick;
        private String e_title;
        private String e_image;
        /**
         * e_type, eid and main_id are ints that read as 0 when unset, so a stored 0 cannot be told
         * apart from a missing value.
         */
        private int e_type;
        private int eid;
        private int main_id;
        private String create_time;
        /**
         * del reads as 0 when unset.
         */
        private int del;
        /**
         * reply_comments and my_comments are two separate comment texts kept side by side, and
         * either may be null on its own.
         */
        private String reply_comments;
        private String my_comments;
        private String url_string;
        /**
         * o_status is text rather than an int, unlike message_type and e_type, so any check on it
         * is a string comparison.
         */
        private String o_status;
        private String o_sn;
        /**
         * unit_price is a double, so a total computed from it is inexact. For example, unit_price
         * 0.1 times num 3 gives 0.30000000000000004 and needs rounding before display.
         */
        private double unit_price;
        private int num;
        private String mall;
        private String remark;
        private String sku_desc;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMessage_type() {
            return message_type;
        }

        public void setMessage_type(int message_type) {
            this.message_type = message_type;
        }

        public String getMessage_title() {
            return message_title;
        }

        public void setMessage_title(String message_title) {
            this.message_title = message_title;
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

        public String getE_title() {
            return e_title;
        }

        public void setE_title(String e_title) {
            this.e_title = e_title;
        }

        public String getE_image() {
            return e_image;
        }

        public void setE_image(String e_image) {
            this.e_image = e_image;
        }

        public int getE_type() {
            return e_type;
        }

        public void setE_type(int e_type) {
            this.e_type = e_type;
        }

        public int getEid() {
            return eid;
        }

        public void setEid(int eid) {
            this.eid = eid;
        }

        public int getMain_id() {
            return main_id;
        }

        public void setMain_id(int main_id) {
            this.main_id = main_id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public int getDel() {
            return del;
        }

        public void setDel(int del) {
            this.del = del;
        }

        public String getReply_comments() {
            return reply_comments;
        }

        public void setReply_comments(String reply_comments) {
            this.reply_comments = reply_comments;
        }

        public String getMy_comments() {
            return my_comments;
        }

        public void setMy_comments(String my_comments) {
            this.my_comments = my_comments;
        }

        public String getUrl_string() {
            return url_string;
        }

        public void setUrl_string(String url_string) {
            this.url_string = url_string;
        }

        public String getO_status() {
            return o_status;
        }

        public void setO_status(String o_status) {
            this.o_status = o_status;
        }

        public String getO_sn() {
            return o_sn;
        }

        public void setO_sn(String o_sn) {
            this.o_sn = o_sn;
        }

        public double getUnit_price() {
            return unit_price;
        }

        public void setUnit_price(double unit_price) {
            this.unit_price = unit_price;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getMall() {
            return mall;
        }

        public void setMall(String mall) {
            this.mall = mall;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getSku_desc() {
            return sku_desc;
        }

        public void setSku_desc(String sku_desc) {
            this.sku_desc = sku_desc;
        }
    }
}
