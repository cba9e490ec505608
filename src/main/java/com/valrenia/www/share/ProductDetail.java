/*
 * Holds product detail data as a tree of plain value holders: the root links a ProductInfo, a
 * SellerInfo, a UserInfo, a TagGroup, a BuyInfo, a list of SkuGroup, a CommentPage, a ValueOption
 * and a now_time value. Every method in every type here only stores or returns a field; none
 * computes, validates or copies, and lists come back as the same references they were set with.
 * Unset object and list fields stay null while primitives keep the Java defaults of 0 and false,
 * so readers must check for null. ValueOption and SkuGroup are inner classes that need an
 * enclosing ProductDetail; all other nested types are static.
 */
package com.valrenia.www.share;

import java.util.List;

/**
 * Not marked Serializable, unlike FreeNumData in the same package, and none of its nested types
 * implement it either, so this tree cannot go through Java object serialization as it stands.
 */
public class ProductDetail {

    /**
     * Named disclosure but typed ProductInfo; TagGroup also has a field named disclosure, which is
     * a List of Tag, and the two are unrelated.
     */
    private ProductInfo disclosure;
    /**
     * setCreator replaces the whole SellerInfo object rather than merging its fields into the one
     * already held.
     */
    private SellerInfo creator;
    private UserInfo user;
    private TagGroup subscribe_list;
    /**
     * Null until setFragment runs; getFragment then hands out that same BuyInfo instance, so edits
     * through it change this object.
     */
    private BuyInfo fragment;
    /**
     * Each SkuGroup is an inner class instance, so every element must be created through some
     * enclosing ProductDetail; getSpecs returns this same list reference.
     */
    private List<SkuGroup> specs;
    /**
     * Public and also reachable through getComment_show and setComment_show, so it can be written
     * directly or via the setter; both paths touch the same field.
     */
    public CommentPage comment_show;
    public CommentPage getComment_show() {
        return comment_show;
    }

    public void setComment_show(CommentPage comment_show) {
        this.comment_show = comment_show;
    }
    /**
     * Holds a ValueOption, whose own String field carries the same name value_of_not; the two are
     * different fields on different objects.
     */
    private ValueOption value_of_not;

    public void setValue_of_not(ValueOption value_of_not) {
        this.value_of_not = value_of_not;
    }

    public ValueOption getValue_of_not() {
        return value_of_not;
    }

    /**
     * Not static: each ValueOption keeps a hidden reference to an enclosing ProductDetail and can
     * only be built as outer.new ValueOption(); its constructor takes that outer instance, so code
     * that calls a no-argument constructor reflectively cannot create it.
     */
    public class ValueOption{
        /**
         * Inside ValueOption this String shadows the enclosing ProductDetail field of the same
         * name, so value_of_not here and in the accessors below always refers to the String, never
         * to the outer ValueOption.
         */
        private String value_of_not;
        private String e_type;
        private int id;
        private int eid;
        private int no_value;
        /**
         * Read through getResult rather than isResult; JavaBeans accepts both prefixes for a
         * boolean, and Tag below uses isResult for its own result flag.
         */
        private boolean result;
        private int value;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setEid(int eid) {
            this.eid = eid;
        }

        public int getEid() {
            return eid;
        }

        public void setValue_of_not(String value_of_not) {
            this.value_of_not = value_of_not;
        }

        public String getValue_of_not() {

            return value_of_not;
        }

        public void setResult(boolean result) {
            this.result = result;
        }

        public boolean getResult() {
            return result;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setNo_value(int no_value) {
            this.no_value = no_value;
        }

        public int getNo_value() {
            return no_value;
        }

        public void setE_type(String e_type) {
            this.e_type = e_type;
        }

        public String getE_type() {
            return e_type;
        }
    }
    /**
     * Independent of ProductInfo.now_time; nothing in this class copies one into the other, so the
     * two may hold different values.
     */
    private long now_time;

    public void setNow_time(long now_time) {
        this.now_time = now_time;
    }

    public long getNow_time() {
        return now_time;
    }
    /**
     * Returns the stored ProductInfo itself, so changes made through the returned object show up
     * in this ProductDetail.
     */
    public ProductInfo getDisclosure() {
        return disclosure;
    }

    public void setDisclosure(ProductInfo disclosure) {
        this.disclosure = disclosure;
    }

    public SellerInfo getCreator() {
        return creator;
    }

    public void setCreator(SellerInfo creator) {
        this.creator = creator;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public TagGroup getSubscribe_list() {
        return subscribe_list;
    }

    public void setSubscribe_list(TagGroup subscribe_list) {
        this.subscribe_list = subscribe_list;
    }

    public BuyInfo getFragment() {
        return fragment;
    }

    public void setFragment(BuyInfo fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the live list, not a copy: adding or removing groups through the result changes this
     * object, and the result is null when setSpecs was never called.
     */
    public List<SkuGroup> getSpecs() {
        return specs;
    }

    public void setSpecs(List<SkuGroup> specs) {
        this.specs = specs;
    }

    // 商品详情页评论部分
    public static class CommentPage {
        /**
         * Stored separately from result, so nothing here keeps total equal to result.size(); a
         * caller may set total to 57 and result to a list of 10 and this class accepts both.
         */
        private int total;      // 评论总数
        private int page_mark;  // 标识所请求的评论列表是第几页
        private String icon;    // 图标
        private String nick;    // 昵称
        /**
         * getResult returns this list reference directly; it is null rather than empty until
         * setResult is called.
         */
        private List<Comment> result;   // 具体的评论数组

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getPage_mark() {
            return page_mark;
        }

        public void setPage_mark(int page_mark) {
            this.page_mark = page_mark;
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

        public List<Comment> getResult() {
            return result;
        }

        public void setResult(List<Comment> result) {
            this.result = result;
        }

        /**
         * One top-level comment whose replies live in children as Reply objects; Reply has no
         * children list of its own, so a tree built from these types is exactly two levels deep.
         */
        public static class Comment {
            private int id;         //	评论id
            private int uid;        //	用户id
            private int e_type;     //	评论对象类型
            private int e_id;       //	评论对象对应的ID
            private int parent_id;  //	回复的哪个回复id
            private int main_id;    //	回复的哪个评论的id
            private String content; //	评论内容
            private int like_num;   //	点赞数
            private int liked;      //	当前用户是否对此评论点赞
            private long create_time;   //	日期
            private String icon;    //	用户头像
            private String nick;    //	用户昵称
            /**
             * Kept apart from children, so count can differ from children.size(); the class never
             * recalculates it when children is replaced.
             */
            private int count;      //	该评论的回复数
            private int del;        //  该评论是否已删除
            private List<Reply> children; //	回复列表

            public int getDel() {
                return del;
            }

            public void setDel(int del) {
                this.del = del;
            }

            public List<Reply> getChildren() {
                return children;
            }

            public void setChildren(List<Reply> children) {
                this.children = children;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getUid() {
                return uid;
            }

            public void setUid(int uid) {
                this.uid = uid;
            }

            public int getE_type() {
                return e_type;
            }

            public void setE_type(int e_type) {
                this.e_type = e_type;
            }

            public int getE_id() {
                return e_id;
            }

            public void setE_id(int e_id) {
                this.e_id = e_id;
            }

            public int getParent_id() {
                return parent_id;
            }

            public void setParent_id(int parent_id) {
                this.parent_id = parent_id;
            }

            public int getMain_id() {
                return main_id;
            }

            public void setMain_id(int main_id) {
                this.main_id = main_id;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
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

            public long getCreate_time() {
                return create_time;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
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

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            /**
             * Repeats id, uid, e_type, e_id, parent_id, main_id, content, like_num, liked and
             * create_time from Comment without a common supertype, so code handling both must read
             * each class separately; it drops icon, nick, count, del and children and adds the two
             * nickname fields and reply.
             */
            public static class Reply {
                private int id;         //	回复id
                private int uid;        //	用户id
                private int e_type;     //	评论对象类型
                private int e_id;       //	评论对象对应的id
                private int parent_id;  //	回复的哪个回复id
                private int main_id;    //	回复的哪个评论的id
                private String content; //	评论内容
                private int like_num;   //	点赞数
                private int liked;      //	当前用户是否对此回复点赞
                private long create_time;   //	日期
                /**
                 * Both nicknames are stored exactly as given; nothing here derives them from uid,
                 * parent_id or main_id.
                 */
                private String replier_nick;    //	回复者昵称
                private String receiver_nick;   //	被回复者昵称
                private int reply;      //	标识是否是回复回复的评论

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public int getUid() {
                    return uid;
                }

                public void setUid(int uid) {
                    this.uid = uid;
                }

                public int getE_type() {
                    return e_type;
                }

                public void setE_type(int e_type) {
                    this.e_type = e_type;
                }

                public int getE_id() {
                    return e_id;
                }

                public void setE_id(int e_id) {
                    this.e_id = e_id;
                }

                public int getParent_id() {
                    return parent_id;
                }

                public void setParent_id(int parent_id) {
                    this.parent_id = parent_id;
                }

                public int getMain_id() {
                    return main_id;
                }

                public void setMain_id(int main_id) {
                    this.main_id = main_id;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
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

                public long getCreate_time() {
                    return create_time;
                }

                public void setCreate_time(long create_time) {
                    this.create_time = create_time;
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
            }
        }
    }

    /**
     * Reached through ProductDetail.disclosure; besides its own ImageRate and RateUrl types it
     * refers to CouponItem and ActivityArticle nested in GoodsDetailBean, so changes to those
     * types alter what these lists hold.
     */
    public static class ProductInfo {
        /**
         * Parallel in meaning to content_imgs, but nothing ties the two: each list is set on its
         * own, so their lengths and order need not match.
         */
        private List<ImageRate> content_imgs_rate; // 图片与它的比例
        private String detail_rec;//商品详情页备注
        private int id;
        private String title;
        /**
         * A double, while deal_price below is a String kept as set; nothing here parses one into
         * the other or compares them.
         */
        private double price;
        private String deal_price;
        private String mall;
        private int source;
        private String editor_rec_descs;
        private String reminder;
        private String rec_desc;
        private String purchase_way;
        private String introduces;
        /**
         * Both bounds are plain longs with no check here that endtime_for_buyable is not before
         * starttime_for_buyable; the unit is whatever the caller supplies.
         */
        private long endtime_for_buyable;
        private long starttime_for_buyable;
        private int seckill;
        private int collect_count;
        private String fanli_url;
        private String tkl_url;
        /**
         * limit and order_limit below are separate ints; neither setter reads, bounds or updates
         * the other.
         */
        private int limit;
        /**
         * Read through isStock; it defaults to false, so a ProductInfo whose stock was never set
         * reads as false.
         */
        private boolean stock;
        private String title_icon;
        private String track_info;
        /**
         * Kept as a String, unlike the long starttime_for_buyable and endtime_for_buyable, so it
         * is never parsed or compared with them here.
         */
        private String release_time;
        private int buy_status;
        /**
         * goods_imgs, content_imgs and exclude_area are stored and returned by reference; a caller
         * that keeps the list it passed to a setter can still change what this object holds.
         */
        private List<String> goods_imgs;
        private List<String> content_imgs;
        private List<String> exclude_area;
        /**
         * coupon_info and piece_info share the element type CouponItem yet are independent lists,
         * each null until its own setter runs.
         */
        private List<GoodsDetailBean.DetailDisclosure.CouponItem> coupon_info;
        private List<GoodsDetailBean.DetailDisclosure.CouponItem> piece_info;
        /**
         * is_tao_goods, tao_switch, exchange, alone and is_new_people are ints, not booleans, so
         * any int value is stored as given; nothing here limits them to two states.
         */
        private int is_tao_goods;
        private int tao_switch;
        private int exchange;
        private int alone;
        private int is_new_people;
        private int burst_num;
        private String timeout_tips;
        private int order_limit;
        private long now_time;
        private String rec_desc_new;
        private String purchase_way_new;
        /**
         * order_screenshots holds bare strings while order_screenshots_rate pairs a url with a
         * rate in RateUrl; the two lists are set separately and nothing keeps their elements
         * matched.
         */
        private List<String> order_screenshots;
        private List<RateUrl> order_screenshots_rate;
        /**
         * topic_article and activity_article both use ActivityArticle and differ only in which
         * setter fills them.
         */
        private List<GoodsDetailBean.DetailDisclosure.ActivityArticle> topic_article;
        private List<GoodsDetailBean.DetailDisclosure.ActivityArticle> activity_article;

        public int getIs_tao_goods() {
            return is_tao_goods;
        }

        public void setIs_tao_goods(int is_tao_goods) {
            this.is_tao_goods = is_tao_goods;
        }

        public int getTao_switch() {
            return tao_switch;
        }

        public void setTao_switch(int tao_switch) {
            this.tao_switch = tao_switch;
        }

        public int getExchange() {
            return exchange;
        }

        public void setExchange(int exchange) {
            this.exchange = exchange;
        }

        public int getAlone() {
            return alone;
        }

        public void setAlone(int alone) {
            this.alone = alone;
        }

        public int getIs_new_people() {
            return is_new_people;
        }

        public void setIs_new_people(int is_new_people) {
            this.is_new_people = is_new_people;
        }

        public int getBurst_num() {
            return burst_num;
        }

        public void setBurst_num(int burst_num) {
            this.burst_num = burst_num;
        }

        public String getTimeout_tips() {
            return timeout_tips;
        }

        public void setTimeout_tips(String timeout_tips) {
            this.timeout_tips = timeout_tips;
        }

        public int getOrder_limit() {
            return order_limit;
        }

        public void setOrder_limit(int order_limit) {
            this.order_limit = order_limit;
        }

        public String getRec_desc_new() {
            return rec_desc_new;
        }

        public void setRec_desc_new(String rec_desc_new) {
            this.rec_desc_new = rec_desc_new;
        }

        public String getPurchase_way_new() {
            return purchase_way_new;
        }

        public void setPurchase_way_new(String purchase_way_new) {
            this.purchase_way_new = purchase_way_new;
        }

        public long getNow_time() {
            return now_time;
        }

        public void setNow_time(long now_time) {
            this.now_time = now_time;
        }

        public String getDetail_rec() {
            return detail_rec;
        }

        public void setDetail_rec(String detail_rec) {
            this.detail_rec = detail_rec;
        }

        /**
         * Exposes url and rate as public fields with no accessors, unlike RateUrl, which holds the
         * same two values behind getters and setters; no method here converts one type into the
         * other.
         */
        public static class ImageRate {
            public String url;
            public double rate;
        }

        public List<ImageRate> getContent_imgs_rate() {
            return content_imgs_rate;
        }

        public void setContent_imgs_rate(List<ImageRate> content_imgs_rate) {
            this.content_imgs_rate = content_imgs_rate;
        }

        public static class RateUrl{
            private double rate;
            private String url;

            public double getRate() {
                return rate;
            }

            public void setRate(double rate) {
                this.rate = rate;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        public List<RateUrl> getOrder_screenshots_rate() {
            return order_screenshots_rate;
        }

        public void setOrder_screenshots_rate(List<RateUrl> order_screenshots_rate) {
            this.order_screenshots_rate = order_screenshots_rate;
        }

        public List<String> getOrder_screenshots() {
            return order_screenshots;
        }

        public void setOrder_screenshots(List<String> order_screenshots) {
            this.order_screenshots = order_screenshots;
        }

        public List<GoodsDetailBean.DetailDisclosure.ActivityArticle> getActivity_article() {
            return activity_article;
        }

        public void setActivity_article(List<GoodsDetailBean.DetailDisclosure.ActivityArticle> activity_article) {
            this.activity_article = activity_article;
        }

        public List<GoodsDetailBean.DetailDisclosure.ActivityArticle> getTopic_article() {
            return topic_article;
        }

        public void setTopic_article(List<GoodsDetailBean.DetailDisclosure.ActivityArticle> topic_article) {
            this.topic_article = topic_article;
        }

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

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getDeal_price() {
            return deal_price;
        }

        public void setDeal_price(String deal_price) {
            this.deal_price = deal_price;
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

        public String getEditor_rec_descs() {
            return editor_rec_descs;
        }

        public void setEditor_rec_descs(String editor_rec_descs) {
            this.editor_rec_descs = editor_rec_descs;
        }

        public String getReminder() {
            return reminder;
        }

        public void setReminder(String reminder) {
            this.reminder = reminder;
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

        public String getIntroduces() {
            return introduces;
        }

        public void setIntroduces(String introduces) {
            this.introduces = introduces;
        }

        public long getEndtime_for_buyable() {
            return endtime_for_buyable;
        }

        public void setEndtime_for_buyable(long endtime_for_buyable) {
            this.endtime_for_buyable = endtime_for_buyable;
        }

        public long getStarttime_for_buyable() {
            return starttime_for_buyable;
        }

        public void setStarttime_for_buyable(long starttime_for_buyable) {
            this.starttime_for_buyable = starttime_for_buyable;
        }

        public int getSeckill() {
            return seckill;
        }

        public void setSeckill(int seckill) {
            this.seckill = seckill;
        }

        public int getCollect_count() {
            return collect_count;
        }

        public void setCollect_count(int collect_count) {
            this.collect_count = collect_count;
        }

        public String getFanli_url() {
            return fanli_url;
        }

        public void setFanli_url(String fanli_url) {
            this.fanli_url = fanli_url;
        }

        public String getTkl_url() {
            return tkl_url;
        }

        public void setTkl_url(String tkl_url) {
            this.tkl_url = tkl_url;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public boolean isStock() {
            return stock;
        }

        public void setStock(boolean stock) {
            this.stock = stock;
        }

        public String getTitle_icon() {
            return title_icon;
        }

        public void setTitle_icon(String title_icon) {
            this.title_icon = title_icon;
        }

        public String getTrack_info() {
            return track_info;
        }

        public void setTrack_info(String track_info) {
            this.track_info = track_info;
        }

        public String getRelease_time() {
            return release_time;
        }

        public void setRelease_time(String release_time) {
            this.release_time = release_time;
        }

        public int getBuy_status() {
            return buy_status;
        }

        public void setBuy_status(int buy_status) {
            this.buy_status = buy_status;
        }

        public List<String> getGoods_imgs() {
            return goods_imgs;
        }

        public void setGoods_imgs(List<String> goods_imgs) {
            this.goods_imgs = goods_imgs;
        }

        public List<String> getContent_imgs() {
            return content_imgs;
        }

        public void setContent_imgs(List<String> content_imgs) {
            this.content_imgs = content_imgs;
        }

        public List<String> getExclude_area() {
            return exclude_area;
        }

        public void setExclude_area(List<String> exclude_area) {
            this.exclude_area = exclude_area;
        }

        public List<GoodsDetailBean.DetailDisclosure.CouponItem> getCoupon_info() {
            return coupon_info;
        }

        public void setCoupon_info(List<GoodsDetailBean.DetailDisclosure.CouponItem> coupon_info) {
            this.coupon_info = coupon_info;
        }

        public List<GoodsDetailBean.DetailDisclosure.CouponItem> getPiece_info() {
            return piece_info;
        }

        public void setPiece_info(List<GoodsDetailBean.DetailDisclosure.CouponItem> piece_info) {
            this.piece_info = piece_info;
        }
    }

    public static class SellerInfo {
        private String name;
        private String avatar;
        private int uid;
        /**
         * An int, so only whole values fit; assigning a double needs an explicit cast that drops
         * the fraction, so 12.9 becomes 12.
         */
        private int money;
        private int service_num;
        private String introduce;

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

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public int getService_num() {
            return service_num;
        }

        public void setService_num(int service_num) {
            this.service_num = service_num;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }
    }

    /**
     * Every boolean here defaults to false, so a UserInfo with only id and nick filled returns
     * false from isIs_new, isMember, isRedpackage, isCollected and isRemind.
     */
    public static class UserInfo {
        private int id;
        private String nick;
        private String code;
        /**
         * The name already starts with is, so the JavaBeans getter becomes isIs_new while the
         * property name derived from it stays is_new.
         */
        private boolean is_new;
        private boolean member;
        private String phone;
        private boolean redpackage;
        private boolean collected;
        private boolean remind;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public boolean isIs_new() {
            return is_new;
        }

        public void setIs_new(boolean is_new) {
            this.is_new = is_new;
        }

        public boolean isMember() {
            return member;
        }

        public void setMember(boolean member) {
            this.member = member;
        }

        public boolean isRedpackage() {
            return redpackage;
        }

        public void setRedpackage(boolean redpackage) {
            this.redpackage = redpackage;
        }

        public boolean isCollected() {
            return collected;
        }

        public void setCollected(boolean collected) {
            this.collected = collected;
        }

        public boolean isRemind() {
            return remind;
        }

        public void setRemind(boolean remind) {
            this.remind = remind;
        }
    }

    /**
     * Holds three Tag lists of the same element type; which list a Tag belongs to is decided only
     * by the setter used, not by any field of Tag.
     */
    public static class TagGroup {
        private List<Tag> category;
        private List<Tag> price_tag;
        private List<Tag> disclosure;

        public List<Tag> getCategory() {
            return category;
        }

        public void setCategory(List<Tag> category) {
            this.category = category;
        }

        public List<Tag> getPrice_tag() {
            return price_tag;
        }

        public void setPrice_tag(List<Tag> price_tag) {
            this.price_tag = price_tag;
        }

        public List<Tag> getDisclosure() {
            return disclosure;
        }

        public void setDisclosure(List<Tag> disclosure) {
            this.disclosure = disclosure;
        }

        /**
         * Static, so Tags can be built without a TagGroup; e_type and eid are plain ints with no
         * range check, and result is read through isResult.
         */
        public static class Tag{
            private int id;
            private int e_type;
            private int eid;
            private String name;
            private boolean result;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public boolean isResult() {
                return result;
            }

            public void setResult(boolean result) {
                this.result = result;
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

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }

    /**
     * Holds two flags, six strings and an untyped asn value; every member is a plain accessor
     * pair, and both flags default to false.
     */
    public static class BuyInfo {

        private boolean url_status;
        private boolean show_self_buy;
        private String buy_btn_text;
        private String buy_btn_class;
        private String buy_btn_name;
        private String link_modal_key;
        private String buyer_modal_key;
        private String buyer_modal_text;
        /**
         * Declared as Object, so it accepts any value including null; readers must test its
         * runtime type with instanceof before casting, or a wrong cast throws ClassCastException.
         */
        private Object asn;

        public boolean isShow_self_buy() {
            return show_self_buy;
        }

        public void setShow_self_buy(boolean show_self_buy) {
            this.show_self_buy = show_self_buy;
        }

        public boolean isUrl_status() {
            return url_status;
        }

        public void setUrl_status(boolean url_status) {
            this.url_status = url_status;
        }

        public String getBuy_btn_text() {
            return buy_btn_text;
        }

        public void setBuy_btn_text(String buy_btn_text) {
            this.buy_btn_text = buy_btn_text;
        }

        public String getBuy_btn_class() {
            return buy_btn_class;
        }

        public void setBuy_btn_class(String buy_btn_class) {
            this.buy_btn_class = buy_btn_class;
        }

        public String getBuy_btn_name() {
            return buy_btn_name;
        }

        public void setBuy_btn_name(String buy_btn_name) {
            this.buy_btn_name = buy_btn_name;
        }

        public String getLink_modal_key() {
            return link_modal_key;
        }

        public void setLink_modal_key(String link_modal_key) {
            this.link_modal_key = link_modal_key;
        }

        public String getBuyer_modal_key() {
            return buyer_modal_key;
        }

        public void setBuyer_modal_key(String buyer_modal_key) {
            this.buyer_modal_key = buyer_modal_key;
        }

        public String getBuyer_modal_text() {
            return buyer_modal_text;
        }

        public void setBuyer_modal_text(String buyer_modal_text) {
            this.buyer_modal_text = buyer_modal_text;
        }

        public Object getAsn() {
            return asn;
        }

        public void setAsn(Object asn) {
            this.asn = asn;
        }
    }

    /**
     * Not static, like ValueOption: each SkuGroup needs an enclosing ProductDetail and is built as
     * outer.new SkuGroup(), while the SkuItem elements it holds are static and need no outer
     * instance.
     */
    public class SkuGroup {

        private String sku_desc;
        /**
         * getSku_item returns this list reference directly, so changes made to its SkuItem objects
         * are seen through the group.
         */
        private List<SkuItem> sku_item;

        public String getSku_desc() {
            return sku_desc;
        }

        public void setSku_desc(String sku_desc) {
            this.sku_desc = sku_desc;
        }

        public List<SkuItem> getSku_item() {
            return sku_item;
        }

        public void setSku_item(List<SkuItem> sku_item) {
            this.sku_item = sku_item;
        }

    }

    /**
     * Static, so items can be created on their own, without any SkuGroup or ProductDetail.
     */
    public static class SkuItem {

        private int sku_id;
        /**
         * Per-item price, separate from ProductInfo.price; nothing here sums, compares or copies
         * them.
         */
        private double price;
        private String sku_text;
        private boolean enable;
        /**
         * Public field with no accessor, set to false on every new instance and not tied to
         * enable; an item may hold enable false and isClicked true, since neither setter touches
         * the other field.
         */
        public boolean isClicked = false;

        public int getSku_id() {
            return sku_id;
        }

        public void setSku_id(int sku_id) {
            this.sku_id = sku_id;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getSku_text() {
            return sku_text;
        }

        public void setSku_text(String sku_text) {
            this.sku_text = sku_text;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

    }
}
