/*
 * Holds one page of goods: an int page_mark and a list of GoodsItem entries, each a plain holder
 * of id, text, price, mall and icon values. The outer getter returns whatever list reference was
 * set, or null before that. Nothing here sorts, filters or copies the list.
 */
package com.valrenia.www.model;

import java.util.List;

public class GoodsPage {

    private int page_mark;
    private List<GoodsItem> result;

    public int getPage_mark() {
        return page_mark;
    }

    public void setPage_mark(int page_mark) {
        this.page_mark = page_mark;
    }

    public List<GoodsItem> getResult() {
        return result;
    }

    public void setResult(List<GoodsItem> result) {
        this.result = result;
    }

    public static class GoodsItem {

        private int id;
        private String title;
        private String image_url;
        private String editor_rec_desc;
        private String rec_desc;
        /**
         * Two prices are kept side by side, deal_price as text and price as a double. Neither is
         * derived from the other, so they can disagree when set separately.
         */
        private String deal_price;
        private double price;
        private String mall;
        /**
         * An int here, while the item types in CabbageResult keep icon_sign as a String, so values
         * cannot be copied between them without conversion.
         */
        private int icon_sign;
        private String goods_icon;
        private int goods_type;
        /**
         * Typed as Object, so it holds whatever the setter receives; a caller must check its
         * runtime type before casting, and a wrong cast throws ClassCastException.
         */
        private Object create_time;
        private double exchange;
        private String track_info;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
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

        public String getGoods_icon() {
            return goods_icon;
        }

        public void setGoods_icon(String goods_icon) {
            this.goods_icon = goods_icon;
        }

        public int getGoods_type() {
            return goods_type;
        }

        public void setGoods_type(int goods_type) {
            this.goods_type = goods_type;
        }

        public Object getCreate_time() {
            return create_time;
        }

        public void setCreate_time(Object create_time) {
            this.create_time = create_time;
        }

        public double getExchange() {
            return exchange;
        }

        public void setExchange(double exchange) {
            this.exchange = exchange;
        }

        public String getTrack_info() {
            return track_info;
        }

        public void setTrack_info(String track_info) {
            this.track_info = track_info;
        }
    }
}
