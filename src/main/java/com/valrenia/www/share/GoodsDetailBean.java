/*
 * Holds the goods detail response in plain mutable beans: the top level groups the goods images,
 * the offer, the poster, the specification rows, the purchase limit and a share image. Nothing
 * validates or derives values; each getter returns the stored value or the same object reference,
 * so parts never set stay null for objects, lists and strings, and 0 or false for numbers and
 * flags. The nested classes are static, so each can be created and used without an enclosing
 * instance, which lets ActivityArticle and CouponItem be reused elsewhere.
 */
package com.valrenia.www.share;

import java.util.List;

/**
 * Goods detail response as read by the old detail screen (GoodsDetailActivity).
 */
public class GoodsDetailBean {
    /**
     * Stays null until set, so check it before reading images, mall or url.
     */
    private GoodsBean goods;
    private DetailDisclosure disclosure;
    private UserBean user;
    /**
     * The getter returns this same list object; changes a caller makes to it also change the bean.
     */
    private List<DetailInfoItem> introduce;
    /**
     * May be null; when it is present, a remaining_num of 0 looks the same as one never filled.
     */
    private LimitInfo limit_info;
    private String share_img;

    public GoodsBean getGoods() {
        return goods;
    }

    public void setGoods(GoodsBean goods) {
        this.goods = goods;
    }

    public DetailDisclosure getDisclosure() {
        return disclosure;
    }

    public void setDisclosure(DetailDisclosure disclosure) {
        this.disclosure = disclosure;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public List<DetailInfoItem> getIntroduce() {
        return introduce;
    }

    public void setIntroduce(List<DetailInfoItem> introduce) {
        this.introduce = introduce;
    }

    public LimitInfo getLimit_info() {
        return limit_info;
    }

    public void setLimit_info(LimitInfo limit_info) {
        this.limit_info = limit_info;
    }

    public String getShare_img() {
        return share_img;
    }

    public void setShare_img(String share_img) {
        this.share_img = share_img;
    }

    /**
     * The offer itself: price, status and buy flags, texts, images and share data.
     */
    public static class DetailDisclosure {
        private String did;
        private String title;
        /**
         * Price is text, not a number; any comparison or sum must parse it first, and a malformed
         * value fails there, not here.
         */
        private String price;
        /**
         * These status and flag fields are plain ints with no constants or checks in this class;
         * any value, including 0 for one never set, is stored as given.
         */
        private int status;
        private int buy_status;
        private int goods_type;
        private int alone;
        private int buyable;
        private int tkl_buy;
        private int stock;
        /**
         * A long, so values beyond int range fit; 0 when never set.
         */
        private long starttime_for_buyable;
        private String fanli_url;
        private String editor_rec_desc;
        private String rec_desc;
        private String purchase_way;
        /**
         * A string here, unlike the int counters around it, so it is shown as received.
         */
        private String sell_num;
        /**
         * May be null or empty; getters hand out this same list object.
         */
        private List<String> content_imgs;
        private String order_image;
        private int collection_count;
        /**
         * An int, while comment_show and is_one_cent are booleans, so compare this one to a number
         * and read those directly.
         */
        private int is_collected;
        private boolean comment_show;
        private int share_need;
        private int share_native_num;
        private String share_text;
        private boolean is_one_cent;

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

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getBuy_status() {
            return buy_status;
        }

        public void setBuy_status(int buy_status) {
            this.buy_status = buy_status;
        }

        public int getGoods_type() {
            return goods_type;
        }

        public void setGoods_type(int goods_type) {
            this.goods_type = goods_type;
        }

        public int getAlone() {
            return alone;
        }

        public void setAlone(int alone) {
            this.alone = alone;
        }

        public int getBuyable() {
            return buyable;
        }

        public void setBuyable(int buyable) {
            this.buyable = buyable;
        }

        public int getTkl_buy() {
            return tkl_buy;
        }

        public void setTkl_buy(int tkl_buy) {
            this.tkl_buy = tkl_buy;
        }

        public int getStock() {
            return stock;
        }

        public void setStock(int stock) {
            this.stock = stock;
        }

        public long getStarttime_for_buyable() {
            return starttime_for_buyable;
        }

        public void setStarttime_for_buyable(long starttime_for_buyable) {
            this.starttime_for_buyable = starttime_for_buyable;
        }

        public String getFanli_url() {
            return fanli_url;
        }

        public void setFanli_url(String fanli_url) {
            this.fanli_url = fanli_url;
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

        public String getPurchase_way() {
            return purchase_way;
        }

        public void setPurchase_way(String purchase_way) {
            this.purchase_way = purchase_way;
        }

        public String getSell_num() {
            return sell_num;
        }

        public void setSell_num(String sell_num) {
            this.sell_num = sell_num;
        }

        public List<String> getContent_imgs() {
            return content_imgs;
        }

        public void setContent_imgs(List<String> content_imgs) {
            this.content_imgs = content_imgs;
        }

        public String getOrder_image() {
            return order_image;
        }

        public void setOrder_image(String order_image) {
            this.order_image = order_image;
        }

        public int getCollection_count() {
            return collection_count;
        }

        public void setCollection_count(int collection_count) {
            this.collection_count = collection_count;
        }

        public int getIs_collected() {
            return is_collected;
        }

        public void setIs_collected(int is_collected) {
            this.is_collected = is_collected;
        }

        public boolean isComment_show() {
            return comment_show;
        }

        public void setComment_show(boolean comment_show) {
            this.comment_show = comment_show;
        }

        public int getShare_need() {
            return share_need;
        }

        public void setShare_need(int share_need) {
            this.share_need = share_need;
        }

        public int getShare_native_num() {
            return share_native_num;
        }

        public void setShare_native_num(int share_native_num) {
            this.share_native_num = share_native_num;
        }

        public String getShare_text() {
            return share_text;
        }

        public void setShare_text(String share_text) {
            this.share_text = share_text;
        }

        /**
         * The bean convention prefixes a boolean getter with is, and the field name already starts
         * with is_, which gives isIs_one_cent.
         */
        public boolean isIs_one_cent() {
            return is_one_cent;
        }

        public void setIs_one_cent(boolean is_one_cent) {
            this.is_one_cent = is_one_cent;
        }

        /**
         * An article or topic related to the goods (also the topic_article / activity_article
         * entries of ProductDetail).
         */
        public static class ActivityArticle {
            /**
             * Nested inside DetailDisclosure, so outside code refers to it as
             * GoodsDetailBean.DetailDisclosure.ActivityArticle; it holds no link back to the
             * offer.
             */
            private String title;
            private String image_url;
            private String mall;
            private String v_detail;
            private String url_string;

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
        }

        /**
         * A link row of the goods: a coupon, an add-on item or the goods link itself (also the
         * coupon_info / piece_info entries of ProductDetail).
         */
        public static class CouponItem {
            /**
             * All three links are strings stored as given; none is checked for being a well-formed
             * URL.
             */
            private String name;
            private String fanli_url;
            private String url;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getFanli_url() {
                return fanli_url;
            }

            public void setFanli_url(String fanli_url) {
                this.fanli_url = fanli_url;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }

    /**
     * A title/text row of the goods specification.
     */
    public static class DetailInfoItem {
        /**
         * One specification row; introduce keeps the rows in the order of its list.
         */
        private String title;
        private String text;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * How many more the user may still buy.
     */
    public static class LimitInfo {
        /**
         * 0 both when nothing is left and when the value was never filled.
         */
        private int remaining_num;

        public int getRemaining_num() {
            return remaining_num;
        }

        public void setRemaining_num(int remaining_num) {
            this.remaining_num = remaining_num;
        }
    }

    /**
     * Images, mall and shop link of the goods.
     */
    public static class GoodsBean {
        /**
         * Same list object as set, possibly null.
         */
        private List<String> images;
        private String mall;
        private String url;

        public List<String> getImages() {
            return images;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        public String getMall() {
            return mall;
        }

        public void setMall(String mall) {
            this.mall = mall;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * The user who posted the offer.
     */
    public static class UserBean {
        /**
         * uid is an int, while money and the counts below are strings.
         */
        private int uid;
        private String name;
        private String avatar;
        private String introduce;
        private String service_num;
        private String money;
        private String sell_num;
        /**
         * false by default, so a missing value reads as not followed.
         */
        private boolean has_followed;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public String getService_num() {
            return service_num;
        }

        public void setService_num(String service_num) {
            this.service_num = service_num;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getSell_num() {
            return sell_num;
        }

        public void setSell_num(String sell_num) {
            this.sell_num = sell_num;
        }

        public boolean isHas_followed() {
            return has_followed;
        }

        public void setHas_followed(boolean has_followed) {
            this.has_followed = has_followed;
        }
    }
}
