/*
 * Holds one order reply as a tree. order is the Order with its quantity, price texts, service
 * charge, specs, express info and price-difference fields. address, disclosure, idcard and coupon
 * sit beside it, and the coin texts and membership state sit at the top level. No method computes
 * anything: each getter returns what its setter stored, and objects and lists stay null until they
 * are set. Order and Disclosure, with all their nested types, implement Serializable, while
 * OrderDetailBean itself, AddressBean and IdCardInfo do not, so only Order or Disclosure can be
 * written with Java serialization on their own.
 */
package com.valrenia.www.model.coupon;

import java.io.Serializable;
import java.util.List;

/**
 * An order as returned by the order confirm and order detail requests: the order itself, the
 * delivery address, the ordered goods (disclosure), the ID card, the applied coupon and the
 * user's coins and membership. Prices and coin amounts come as numeric text; diff prices are in
 * cents.
 */
public class OrderDetailBean {
    private Order order;
    private AddressBean address;
    private Disclosure disclosure;
    private IdCardInfo idcard;
    /**
     * The same Coupon class as the coupon lists, so its screen-side type and checked fields exist
     * here too, but they stay 0 and false unless something sets them.
     */
    private CouponListResponse.Coupon coupon;
    /**
     * Coin amounts are text, e.g. "120", and need parsing before they can be compared or
     * subtracted.
     */
    private String useful_coin;
    private String total_coin;
    /**
     * member is an int code and member_endtime is a raw long; neither is decoded here, and both
     * read 0 when absent.
     */
    private int member;
    private long member_endtime;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public AddressBean getAddress() {
        return address;
    }

    public void setAddress(AddressBean address) {
        this.address = address;
    }

    public Disclosure getDisclosure() {
        return disclosure;
    }

    public void setDisclosure(Disclosure disclosure) {
        this.disclosure = disclosure;
    }

    public IdCardInfo getIdcard() {
        return idcard;
    }

    public void setIdcard(IdCardInfo idcard) {
        this.idcard = idcard;
    }

    public CouponListResponse.Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponListResponse.Coupon coupon) {
        this.coupon = coupon;
    }

    public String getUseful_coin() {
        return useful_coin;
    }

    public void setUseful_coin(String useful_coin) {
        this.useful_coin = useful_coin;
    }

    public String getTotal_coin() {
        return total_coin;
    }

    public void setTotal_coin(String total_coin) {
        this.total_coin = total_coin;
    }

    public int getMember() {
        return member;
    }

    public void setMember(int member) {
        this.member = member;
    }

    public long getMember_endtime() {
        return member_endtime;
    }

    public void setMember_endtime(long member_endtime) {
        this.member_endtime = member_endtime;
    }

    /**
     * Serializable, as are its nested ServiceCharge and OrderSpecBean, so a whole Order, including
     * service_charge and origin_spec, can be written; its lists must hold a serializable List
     * implementation at run time, or writing throws NotSerializableException.
     */
    public static class Order implements Serializable {
        private String sn;
        private String did;
        /**
         * type, status, buy_status and need_idcard are int codes that this class passes through
         * without checking or decoding them.
         */
        private int type;
        private int status;
        private int buy_status;
        private int need_idcard;
        /**
         * num is an int, while unit_price and the other prices are numeric text, so any sum that
         * mixes them needs parsing first; e.g. multiplying "19.90" by a num of 2 means parsing the
         * text before getting 39.80.
         */
        private int num;
        private String unit_price;
        private String spec;
        private String notes;
        private String real_price;
        /**
         * An int, passed through as given and 0 when absent.
         */
        private int canuse_coupons;
        /**
         * service_charge carries its own price, price2 and is_free, separate from the order-level
         * service_fee text and is_free int; the two sets are stored independently, and nothing
         * here keeps them in agreement.
         */
        private ServiceCharge service_charge;
        private String service_desc;
        /**
         * A list of OrderSpecBean, each carrying only an int skuId; null until set.
         */
        private List<OrderSpecBean> origin_spec;
        private String total_price;
        private String pay_total;
        private String economy_price;
        private String service_fee;
        private int is_free;
        private String coin_used;
        private String coupon_used;
        /**
         * A primitive boolean, so it reads false when absent; its getter is named isIs_activity.
         */
        private boolean is_activity;
        private String pay_time;
        /**
         * A raw long; this class fixes no unit for it.
         */
        private long end_time;
        private String tips;
        private String remark;
        private String buyer_remark;
        /**
         * Express company and tracking number text; both stay null until set.
         */
        private String express_compony;
        private String express_no;
        /**
         * A list of text entries; null until set.
         */
        private List<String> attachment;
        /**
         * Per the class note, diff prices are in cents, so a diff_price of 1250 stands for 12.50;
         * diff_status is an int code stored beside it.
         */
        private int diff_price;
        private int diff_status;
        /**
         * A double, unlike the int diff_price and plate_form_diff_price, so converting between
         * them needs an explicit cast or rounding.
         */
        private double user_diff_price;
        private String user_diff_reason;
        private String user_diff_image;
        /**
         * A raw long; nothing here counts it down or compares it with a clock.
         */
        private long user_diff_surplus_time;
        /**
         * An int in cents like diff_price, e.g. 300 for 3.00, with its own status field after it.
         */
        private int plate_form_diff_price;
        private int plate_form_diff_price_status;
        /**
         * An int code, 0 when absent.
         */
        private int combin_status;

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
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

        public int getNeed_idcard() {
            return need_idcard;
        }

        public void setNeed_idcard(int need_idcard) {
            this.need_idcard = need_idcard;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getUnit_price() {
            return unit_price;
        }

        public void setUnit_price(String unit_price) {
            this.unit_price = unit_price;
        }

        public String getSpec() {
            return spec;
        }

        public void setSpec(String spec) {
            this.spec = spec;
        }

        public String getNotes() {
            return notes;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }

        public String getReal_price() {
            return real_price;
        }

        public void setReal_price(String real_price) {
            this.real_price = real_price;
        }

        public int getCanuse_coupons() {
            return canuse_coupons;
        }

        public void setCanuse_coupons(int canuse_coupons) {
            this.canuse_coupons = canuse_coupons;
        }

        public ServiceCharge getService_charge() {
            return service_charge;
        }

        public void setService_charge(ServiceCharge service_charge) {
            this.service_charge = service_charge;
        }

        public String getService_desc() {
            return service_desc;
        }

        public void setService_desc(String service_desc) {
            this.service_desc = service_desc;
        }

        public List<OrderSpecBean> getOrigin_spec() {
            return origin_spec;
        }

        public void setOrigin_spec(List<OrderSpecBean> origin_spec) {
            this.origin_spec = origin_spec;
        }

        public String getTotal_price() {
            return total_price;
        }

        public void setTotal_price(String total_price) {
            this.total_price = total_price;
        }

        public String getPay_total() {
            return pay_total;
        }

        public void setPay_total(String pay_total) {
            this.pay_total = pay_total;
        }

        public String getEconomy_price() {
            return economy_price;
        }

        public void setEconomy_price(String economy_price) {
            this.economy_price = economy_price;
        }

        public String getService_fee() {
            return service_fee;
        }

        public void setService_fee(String service_fee) {
            this.service_fee = service_fee;
        }

        public int getIs_free() {
            return is_free;
        }

        public void setIs_free(int is_free) {
            this.is_free = is_free;
        }

        public String getCoin_used() {
            return coin_used;
        }

        public void setCoin_used(String coin_used) {
            this.coin_used = coin_used;
        }

        public String getCoupon_used() {
            return coupon_used;
        }

        public void setCoupon_used(String coupon_used) {
            this.coupon_used = coupon_used;
        }

        public boolean isIs_activity() {
            return is_activity;
        }

        public void setIs_activity(boolean is_activity) {
            this.is_activity = is_activity;
        }

        public String getPay_time() {
            return pay_time;
        }

        public void setPay_time(String pay_time) {
            this.pay_time = pay_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getBuyer_remark() {
            return buyer_remark;
        }

        public void setBuyer_remark(String buyer_remark) {
            this.buyer_remark = buyer_remark;
        }

        public String getExpress_compony() {
            return express_compony;
        }

        public void setExpress_compony(String express_compony) {
            this.express_compony = express_compony;
        }

        public String getExpress_no() {
            return express_no;
        }

        public void setExpress_no(String express_no) {
            this.express_no = express_no;
        }

        public List<String> getAttachment() {
            return attachment;
        }

        public void setAttachment(List<String> attachment) {
            this.attachment = attachment;
        }

        public int getDiff_price() {
            return diff_price;
        }

        public void setDiff_price(int diff_price) {
            this.diff_price = diff_price;
        }

        public int getDiff_status() {
            return diff_status;
        }

        public void setDiff_status(int diff_status) {
            this.diff_status = diff_status;
        }

        public double getUser_diff_price() {
            return user_diff_price;
        }

        public void setUser_diff_price(double user_diff_price) {
            this.user_diff_price = user_diff_price;
        }

        public String getUser_diff_reason() {
            return user_diff_reason;
        }

        public void setUser_diff_reason(String user_diff_reason) {
            this.user_diff_reason = user_diff_reason;
        }

        public String getUser_diff_image() {
            return user_diff_image;
        }

        public void setUser_diff_image(String user_diff_image) {
            this.user_diff_image = user_diff_image;
        }

        public long getUser_diff_surplus_time() {
            return user_diff_surplus_time;
        }

        public void setUser_diff_surplus_time(long user_diff_surplus_time) {
            this.user_diff_surplus_time = user_diff_surplus_time;
        }

        public int getPlate_form_diff_price() {
            return plate_form_diff_price;
        }

        public void setPlate_form_diff_price(int plate_form_diff_price) {
            this.plate_form_diff_price = plate_form_diff_price;
        }

        public int getPlate_form_diff_price_status() {
            return plate_form_diff_price_status;
        }

        public void setPlate_form_diff_price_status(int plate_form_diff_price_status) {
            this.plate_form_diff_price_status = plate_form_diff_price_status;
        }

        public int getCombin_status() {
            return combin_status;
        }

        public void setCombin_status(int combin_status) {
            this.combin_status = combin_status;
        }

        /**
         * Keeps two price texts and an int is_free; it is Serializable so that it can travel
         * inside a serialized Order.
         */
        public static class ServiceCharge implements Serializable {
            private String price;
            private String price2;
            private int is_free;

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getPrice2() {
                return price2;
            }

            public void setPrice2(String price2) {
                this.price2 = price2;
            }

            /**
             * Named like a boolean getter, but returns the stored int as it is.
             */
            public int isIs_free() {
                return is_free;
            }

            public void setIs_free(int is_free) {
                this.is_free = is_free;
            }
        }

        /**
         * Carries only the int skuId, which is 0 when absent.
         */
        public static class OrderSpecBean implements Serializable {
            private int skuId;

            public int getSkuId() {
                return skuId;
            }

            public void setSkuId(int skuId) {
                this.skuId = skuId;
            }
        }
    }

    /**
     * Not Serializable, and named in snake_case, unlike the coupon Address class, so the two can't
     * stand in for each other without a field-by-field copy.
     */
    public static class AddressBean {
        private int id;
        private String user_name;
        private String tel_number;
        private String province_name;
        private String city_name;
        private String country_name;
        private String detail_info;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getTel_number() {
            return tel_number;
        }

        public void setTel_number(String tel_number) {
            this.tel_number = tel_number;
        }

        public String getProvince_name() {
            return province_name;
        }

        public void setProvince_name(String province_name) {
            this.province_name = province_name;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public String getCountry_name() {
            return country_name;
        }

        public void setCountry_name(String country_name) {
            this.country_name = country_name;
        }

        public String getDetail_info() {
            return detail_info;
        }

        public void setDetail_info(String detail_info) {
            this.detail_info = detail_info;
        }
    }

    /**
     * Serializable together with its nested UserBean and TrackInfoBean, so a Disclosure can be
     * written on its own, for example into an Intent extra.
     */
    public static class Disclosure implements Serializable {
        private String id;
        private String title;
        private String image_url;
        private String mall;
        /**
         * source, goods_type and is_seckill are int codes kept as given; each reads 0 when absent.
         */
        private int source;
        private int goods_type;
        private int is_seckill;
        /**
         * economy_price and economy_price2 are separate texts; nothing here chooses one over the
         * other.
         */
        private String economy_price;
        private String economy_price2;
        /**
         * A list of text entries; null until set.
         */
        private List<String> exclude_area;
        private UserBean user;
        /**
         * Wraps a single track_info text; null until set.
         */
        private TrackInfoBean trackInfoBean;

        public String getId() {
            return id;
        }

        public void setId(String id) {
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

        public String getMall() {
            return mall;
        }

        public void setMall(String mall) {
            this.mall = mall;
        }

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public int getGoods_type() {
            return goods_type;
        }

        public void setGoods_type(int goods_type) {
            this.goods_type = goods_type;
        }

        public int getIs_seckill() {
            return is_seckill;
        }

        public void setIs_seckill(int is_seckill) {
            this.is_seckill = is_seckill;
        }

        public String getEconomy_price() {
            return economy_price;
        }

        public void setEconomy_price(String economy_price) {
            this.economy_price = economy_price;
        }

        public String getEconomy_price2() {
            return economy_price2;
        }

        public void setEconomy_price2(String economy_price2) {
            this.economy_price2 = economy_price2;
        }

        public List<String> getExclude_area() {
            return exclude_area;
        }

        public void setExclude_area(List<String> exclude_area) {
            this.exclude_area = exclude_area;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public TrackInfoBean getTrackInfoBean() {
            return trackInfoBean;
        }

        public void setTrackInfoBean(TrackInfoBean trackInfoBean) {
            this.trackInfoBean = trackInfoBean;
        }

        public static class UserBean implements Serializable {
            private String nick;
            private String icon;

            public String getNick() {
                return nick;
            }

            public void setNick(String nick) {
                this.nick = nick;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }
        }

        public static class TrackInfoBean implements Serializable {
            private String track_info;

            public String getTrack_info() {
                return track_info;
            }

            public void setTrack_info(String track_info) {
                this.track_info = track_info;
            }
        }
    }

    /**
     * Keeps the card number as text, so any leading zeros or letters in it are preserved; id is an
     * int and reads 0 when absent.
     */
    public static class IdCardInfo {
        private int id;
        private String full_name;
        private String card_id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getFull_name() {
            return full_name;
        }

        public void setFull_name(String full_name) {
            this.full_name = full_name;
        }

        public String getCard_id() {
            return card_id;
        }

        public void setCard_id(String card_id) {
            this.card_id = card_id;
        }
    }
}
