/*
 * Holds one page of timed goods, an int page_mark plus a list of TimedGoodsItem. The item type
 * largely matches GoodsPage.GoodsItem but differs in field types: price is an int rather than a
 * double, and create_time is a String rather than an Object. It also adds time_string, serial_num
 * and gold_coins and has no exchange field. The two item types are unrelated classes, so moving
 * data between them means copying and converting field by field.
 */
package com.valrenia.www.model;

import java.util.List;

public class TimedGoodsPage {

    private int page_mark;
    private List<TimedGoodsItem> result;

    public int getPage_mark() {
        return page_mark;
    }

    public void setPage_mark(int page_mark) {
        this.page_mark = page_mark;
    }

    public List<TimedGoodsItem> getResult() {
        return result;
    }

    public void setResult(List<TimedGoodsItem> result) {
        this.result = result;
    }

    public static class TimedGoodsItem {

        private int id;
        private String title;
        private String time_string;
        private String image_url;
        private String editor_rec_desc;
        private String rec_desc;
        private String deal_price;
        /**
         * An int, so a fractional price cannot be held; a value of 9.9 taken from a GoodsItem
         * becomes 9 when cast to int before setPrice.
         */
        private int price;
        private String mall;
        private int icon_sign;
        private int goods_type;
        private String goods_icon;
        /**
         * A String here, where GoodsItem.create_time is an Object, so a value from there must be
         * turned into text first.
         */
        private String create_time;
        /**
         * Typed as Object; callers must check its runtime type before casting, as nothing here
         * narrows it.
         */
        private Object serial_num;
        private String track_info;
        /**
         * An int stored without a range check; 0 until set.
         */
        private int gold_coins;

        public String getTime_string() {
            return time_string;
        }

        public void setTime_string(String time_string) {
            this.time_string = time_string;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTrack_info() {
            return track_info;
        }

        public void setTrack_info(String track_info) {
            this.track_info = track_info;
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

        public String getEditor_rec_desc() {
            return editor_rec_desc;
        }

        public void setEditor_rec_desc(String editor_rec_desc) {
            this.editor_rec_desc = editor_rec_desc;
        }

        public String getRec_desc() {
            return rec_desc;
        }

        public void setRec_desc(String rec_desc) {
            this.rec_desc = rec_desc;
        }

        public String getDeal_price() {
            return deal_price;
        }

        public void setDeal_price(String deal_price) {
            this.deal_price = deal_price;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getMall() {
            return mall;
        }

        public void setMall(String mall) {
            this.mall = mall;
        }

        public int getIcon_sign() {
            return icon_sign;
        }

        public void setIcon_sign(int icon_sign) {
            this.icon_sign = icon_sign;
        }

        public int getGoods_type() {
            return goods_type;
        }

        public void setGoods_type(int goods_type) {
            this.goods_type = goods_type;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public Object getSerial_num() {
            return serial_num;
        }

        public void setSerial_num(Object serial_num) {
            this.serial_num = serial_num;
        }

        public String getGoods_icon() {
            return goods_icon;
        }

        public void setGoods_icon(String goods_icon) {
            this.goods_icon = goods_icon;
        }

        public int getGold_coins() {
            return gold_coins;
        }

        public void setGold_coins(int gold_coins) {
            this.gold_coins = gold_coins;
        }
    }
}
