/*
 * Plain data holders for one order, with no logic beyond reading and writing fields. Order can
 * hold another Order in its order field, so a single type serves both the outer detail and the
 * header nested inside it. The detail also links timeline entries, sellers, a buyer, two address
 * shapes, a disclosure and a points record. Data nests downward: detail to timeline entry, entry
 * to content item, and content item to logistics steps. Every getter returns the stored reference
 * itself, so a list a caller changes is changed inside the order too.
 */
package com.valrenia.www.share;

import com.valrenia.www.model.coupon.Address;

import java.io.Serializable;
import java.util.List;

/**
 * An order of the timeline-based order detail. The detail response carries the order header under
 * "order" (same class: sn, status, price...), plus timeline, sellers, buyer, addresses, goods and
 * usable points; the header alone is what the pay screen receives.
 */
public class Order implements Serializable {
    private String sn;
    private String type;
    /**
     * An int, so an absent status reads as 0; nothing here gives meaning to the values.
     */
    private int status;
    private int buy_status;
    private String title;
    private String mall;
    private String img_url;
    /**
     * Kept as text, so it must be parsed before any arithmetic; AppUtils.doubleTrans2 would turn
     * "12.50" into "12.5".
     */
    private String price;
    private int total;
    /**
     * An int count that reads as 0 when the response leaves it out.
     */
    private int score_used;
    private String skuDesc;
    /**
     * Text rather than a number, so leading zeros or letters survive as given.
     */
    private String number;
    /**
     * The type does not bound the nesting, so a header could hold an order of its own; serializing
     * writes the whole chain.
     */
    private Order order;
    private List<TimelineItem> timeline;
    /**
     * The timeline's from_uid names a seller, and nothing indexes sellers by uid, so finding one
     * means scanning this list for a matching uid.
     */
    private List<Seller> sellerNative;
    private Buyer purchaser;
    /**
     * The two address fields have different types, Address from the coupon model and Address2, and
     * either may be null on its own.
     */
    private Address address;
    private Address2 address_primary;
    private Disclosure disclosure;
    /**
     * Points in the Score type, whose amount is held as text and has to be parsed before use.
     */
    private Score score;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMall() {
        return mall;
    }

    public void setMall(String mall) {
        this.mall = mall;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getScore_used() {
        return score_used;
    }

    public void setScore_used(int score_used) {
        this.score_used = score_used;
    }

    public String getSkuDesc() {
        return skuDesc;
    }

    public void setSkuDesc(String skuDesc) {
        this.skuDesc = skuDesc;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Null when this object is itself the header or the detail carried no header.
     */
    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Null when the response had no timeline; otherwise the same list object, not a copy.
     */
    public List<TimelineItem> getTimeline() {
        return timeline;
    }

    public void setTimeline(List<TimelineItem> timeline) {
        this.timeline = timeline;
    }

    public List<Seller> getSellerNative() {
        return sellerNative;
    }

    public void setSellerNative(List<Seller> sellerNative) {
        this.sellerNative = sellerNative;
    }

    public Buyer getPurchaser() {
        return purchaser;
    }

    public void setPurchaser(Buyer purchaser) {
        this.purchaser = purchaser;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Address2 getAddress_primary() {
        return address_primary;
    }

    public void setAddress_primary(Address2 address_primary) {
        this.address_primary = address_primary;
    }

    public Disclosure getDisclosure() {
        return disclosure;
    }

    public void setDisclosure(Disclosure disclosure) {
        this.disclosure = disclosure;
    }

    public Score getScore() {
        return score;
    }

    public void setScore(Score score) {
        this.score = score;
    }

    /**
     * buy_count is text rather than an int, and uid is what a timeline entry's from_uid is
     * compared against.
     */
    public static class Seller implements Serializable {
        private int uid;
        private String icon;
        private String nick;
        private String buy_count;
        private String phone;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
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

        public String getBuy_count() {
            return buy_count;
        }

        public void setBuy_count(String buy_count) {
            this.buy_count = buy_count;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    /**
     * Holds only an icon and a nick; with no uid, the buyer cannot be matched against a timeline
     * entry's from_uid.
     */
    public static class Buyer implements Serializable {
        private String icon;
        private String nick;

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
    }

    /**
     * An event of the order timeline; type picks the cell it is shown in, from_uid the seller
     * who wrote it.
     */
    public static class TimelineItem implements Serializable {
        private String type;
        private String source;
        /**
         * An int that reads as 0 when absent, which would match a seller whose uid is also 0.
         */
        private int from_uid;
        private long timestamp;
        private String title;
        /**
         * Title, mall, image, price and number repeat header-like fields, so an entry can show a
         * goods summary of its own.
         */
        private String mall;
        private String img_url;
        private String price;
        private String number;
        private String remark;
        /**
         * Null or empty when the entry has no cells; the order of the list is the order in which
         * the cells were received.
         */
        private List<ContentItem> contentNative;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public int getFrom_uid() {
            return from_uid;
        }

        public void setFrom_uid(int from_uid) {
            this.from_uid = from_uid;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMall() {
            return mall;
        }

        public void setMall(String mall) {
            this.mall = mall;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public List<ContentItem> getContentNative() {
            return contentNative;
        }

        public void setContentNative(List<ContentItem> contentNative) {
            this.contentNative = contentNative;
        }

        /**
         * A cell of the timeline: one content block (text, images, countdown or express tracking).
         */
        public static class ContentItem implements Serializable {
            /**
             * Held as a String, so compare it with equals and not ==, because JSON parsing yields
             * new instances rather than interned ones.
             */
            private String type;
            private String title;
            private String content;
            private String text;
            private String remark;
            private List<String> images;
            /**
             * A long that reads as 0 when the item is not a countdown or the value is missing.
             */
            private long count_down;
            private String com;
            private String nu;
            /**
             * The tracking steps in the order received; null for any item that carries none.
             */
            private List<LogisticsStep> data;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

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

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public List<String> getImages() {
                return images;
            }

            public void setImages(List<String> images) {
                this.images = images;
            }

            public long getCount_down() {
                return count_down;
            }

            public void setCount_down(long count_down) {
                this.count_down = count_down;
            }

            public String getCom() {
                return com;
            }

            public void setCom(String com) {
                this.com = com;
            }

            public String getNu() {
                return nu;
            }

            public void setNu(String nu) {
                this.nu = nu;
            }

            public List<LogisticsStep> getData() {
                return data;
            }

            public void setData(List<LogisticsStep> data) {
                this.data = data;
            }
        }

        /**
         * One step of the express tracking.
         */
        public static class LogisticsStep implements Serializable {
            /**
             * Kept as text and never parsed, so the steps are only ordered by their place in the
             * list.
             */
            private String time;
            private String context;

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getContext() {
                return context;
            }

            public void setContext(String context) {
                this.context = context;
            }
        }
    }
}
