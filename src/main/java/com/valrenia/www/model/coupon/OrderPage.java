/*
 * Serializable page of order entries: page_mark is an int and result holds OrderItem objects, each
 * a private-field record reached through getter and setter pairs. Only getUnit_price changes what
 * it returns, passing the stored string through AppUtils.doubleTrans1; every other getter returns
 * its field as stored. OrderItem is also Serializable, so a page and its items can be serialized
 * together. Int, double and boolean fields default to 0 or false when never set, so callers cannot
 * tell an unset value from a real zero.
 */
package com.valrenia.www.model.coupon;

import com.valrenia.www.util.AppUtils;

import java.io.Serializable;
import java.util.List;

public class OrderPage implements Serializable {
        /**
         * Price-like values come in three forms: unit_price is a String, price an int, and
         * total_price and diff_price doubles, so callers must know which type each getter returns
         * before doing arithmetic.
         */
        public static class OrderItem implements Serializable {
                private String id;
                private String image_url;
                private String mall;
                private String title;
                private String sn;
                private String gp_sn;
                private String gpt_id;
                private String unit_price;

                /**
                 * Reads skuDesc, which is a different field from sku_desc; calling setSku_desc
                 * does not change what this returns, and setSkuDesc does not change getSku_desc.
                 */
                public String getSkuDesc() {
                        return skuDesc;
                }

                public void setSkuDesc(String skuDesc) {
                        this.skuDesc = skuDesc;
                }

                /**
                 * Declared between methods but still an ordinary instance field, null until
                 * setSkuDesc is called.
                 */
                private String skuDesc;
                private int num;
                private String remark;
                /**
                 * A double, while price below is an int, so the two are not comparable without
                 * conversion.
                 */
                private double total_price;
                private int price;
                private String sku_desc;
                private String text;
                private int status;
                /**
                 * timestamp, timeable and endtime are doubles, which hold whole numbers exactly
                 * only up to 2^53.
                 */
                private double timestamp;
                private double timeable;
                private double endtime;
                private double diff_price;
                private int card_status;
                private int diff_status;
                private int need_card;
                private int order_type;
                private String asn;
                /**
                 * Its getter is named isNeedUploadIdCardImage, following the JavaBeans form for
                 * boolean properties.
                 */
                private boolean needUploadIdCardImage;
                private int combination_status;
                private String type;
                /**
                 * buy_status and score_used have their accessors declared first, ahead of id, but
                 * behave like the other int fields.
                 */
                private int buy_status;
                private int score_used;

                public int getBuy_status() {
                        return buy_status;
                }

                public void setBuy_status(int buy_status) {
                        this.buy_status = buy_status;
                }

                public int getScore_used() {
                        return score_used;
                }

                public void setScore_used(int score_used) {
                        this.score_used = score_used;
                }

                /**
                 * Returns the id as a String, unlike EarnModule, where id is an int.
                 */
                public String getId() {
                        return id;
                }

                public void setId(String id) {
                        this.id = id;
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

                public String getTitle() {
                        return title;
                }

                public void setTitle(String title) {
                        this.title = title;
                }

                public String getSn() {
                        return sn;
                }

                public void setSn(String sn) {
                        this.sn = sn;
                }

                public String getGp_sn() {
                        return gp_sn;
                }

                public void setGp_sn(String gp_sn) {
                        this.gp_sn = gp_sn;
                }

                public String getGpt_id() {
                        return gpt_id;
                }

                public void setGpt_id(String gpt_id) {
                        this.gpt_id = gpt_id;
                }

                /**
                 * Returns the stored string after AppUtils.doubleTrans1, so the value read here
                 * may differ from what setUnit_price stored; the field itself keeps the raw
                 * string.
                 */
                public String getUnit_price() {
                        return AppUtils.doubleTrans1(unit_price);
                }

                /**
                 * Stores the string as given; any conversion happens only on read, in
                 * getUnit_price.
                 */
                public void setUnit_price(String unit_price) {
                        this.unit_price = unit_price;
                }

                public int getNum() {
                        return num;
                }

                public void setNum(int num) {
                        this.num = num;
                }

                public String getRemark() {
                        return remark;
                }

                public void setRemark(String remark) {
                        this.remark = remark;
                }

                /**
                 * Returned as a double, so the result may carry floating-point rounding.
                 */
                public double getTotal_price() {
                        return total_price;
                }

                public void setTotal_price(double total_price) {
                        this.total_price = total_price;
                }

                /**
                 * An int, so any fractional part cannot be held here.
                 */
                public int getPrice() {
                        return price;
                }

                public void setPrice(int price) {
                        this.price = price;
                }

                public String getSku_desc() {
                        return sku_desc;
                }

                public void setSku_desc(String sku_desc) {
                        this.sku_desc = sku_desc;
                }

                public String getText() {
                        return text;
                }

                public void setText(String text) {
                        this.text = text;
                }

                public int getStatus() {
                        return status;
                }

                public void setStatus(int status) {
                        this.status = status;
                }

                /**
                 * Returned as a double even though it is named as a time value.
                 */
                public double getTimestamp() {
                        return timestamp;
                }

                public void setTimestamp(double timestamp) {
                        this.timestamp = timestamp;
                }

                public double getTimeable() {
                        return timeable;
                }

                public void setTimeable(double timeable) {
                        this.timeable = timeable;
                }

                public double getEndtime() {
                        return endtime;
                }

                public void setEndtime(double endtime) {
                        this.endtime = endtime;
                }

                public double getDiff_price() {
                        return diff_price;
                }

                public void setDiff_price(double diff_price) {
                        this.diff_price = diff_price;
                }

                public int getCard_status() {
                        return card_status;
                }

                public void setCard_status(int card_status) {
                        this.card_status = card_status;
                }

                public int getDiff_status() {
                        return diff_status;
                }

                public void setDiff_status(int diff_status) {
                        this.diff_status = diff_status;
                }

                public int getNeed_card() {
                        return need_card;
                }

                public void setNeed_card(int need_card) {
                        this.need_card = need_card;
                }

                public int getOrder_type() {
                        return order_type;
                }

                public void setOrder_type(int order_type) {
                        this.order_type = order_type;
                }

                public String getAsn() {
                        return asn;
                }

                public void setAsn(String asn) {
                        this.asn = asn;
                }

                /**
                 * A boolean accessor, so an unset value reads as false.
                 */
                public boolean isNeedUploadIdCardImage() {
                        return needUploadIdCardImage;
                }

                public void setNeedUploadIdCardImage(boolean needUploadIdCardImage) {
                        this.needUploadIdCardImage = needUploadIdCardImage;
                }

                public int getCombination_status() {
                        return combination_status;
                }

                public void setCombination_status(int combination_status) {
                        this.combination_status = combination_status;
                }

                /**
                 * type is a String here, while status, order_type and the other state fields are
                 * ints.
                 */
                public String getType() {
                        return type;
                }

                public void setType(String type) {
                        this.type = type;
                }
        }

        /**
         * Unlike PageResult, whose page_mark is a String, this marker is an int and defaults to 0.
         */
        private int page_mark;
        private List<OrderItem> result;

        public int getPage_mark() {
                return page_mark;
        }

        public void setPage_mark(int page_mark) {
                this.page_mark = page_mark;
        }

        /**
         * Returns the stored list itself, so changes made through it affect this page; null until
         * setResult is called.
         */
        public List<OrderItem> getResult() {
                return result;
        }

        /**
         * Keeps the caller's list reference as given rather than a copy, so later edits to that
         * list show through getResult.
         */
        public void setResult(List<OrderItem> result) {
                this.result = result;
        }
}
