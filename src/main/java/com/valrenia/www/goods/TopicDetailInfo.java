/*
 * Holds one topic page as three nested levels: TopicDetailInfo keeps the header and share fields
 * plus a list of TopicGoodsList groups, and each group keeps a title image URL and a list of
 * TopicGoodsItem rows. Every accessor only reads or writes its own field, with no checks, defaults
 * or copies. A list passed to a setter is therefore the same object a later getter returns, and
 * changes made through either side show on both. Object fields never set stay null, and int fields
 * never set read as 0.
 */
package com.valrenia.www.goods;

import java.util.List;

/**
 * A topic page: header images (each URL carries its aspect ratio as the size parameter), text,
 * share texts and the goods groups; view_style 1 lists the goods one per row, 0 two per row.
 */
public class TopicDetailInfo {
    private String id;
    private String title;
    private String description;
    /**
     * The getter returns this list itself, not a copy, and returns null when the list was never
     * set, so callers iterating it must check for null first.
     */
    private List<String> images_url;
    /**
     * An int that is never set reads as 0, so a topic filled without this value falls into the
     * two-per-row layout.
     */
    private int view_style;
    /**
     * The three invite_* fields are separate from the page's own title, description and
     * images_url, so setting one group of fields leaves the other unchanged.
     */
    private String invite_title;
    private String invite_description;
    private String invite_image;
    /**
     * The groups stay in the order they were stored; nothing here sorts them or removes
     * duplicates.
     */
    private List<TopicGoodsList> topic_groups;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImages_url() {
        return images_url;
    }

    public void setImages_url(List<String> images_url) {
        this.images_url = images_url;
    }

    public int getView_style() {
        return view_style;
    }

    public void setView_style(int view_style) {
        this.view_style = view_style;
    }

    public String getInvite_title() {
        return invite_title;
    }

    public void setInvite_title(String invite_title) {
        this.invite_title = invite_title;
    }

    public String getInvite_description() {
        return invite_description;
    }

    public void setInvite_description(String invite_description) {
        this.invite_description = invite_description;
    }

    public String getInvite_image() {
        return invite_image;
    }

    public void setInvite_image(String invite_image) {
        this.invite_image = invite_image;
    }

    public List<TopicGoodsList> getTopic_groups() {
        return topic_groups;
    }

    public void setTopic_groups(List<TopicGoodsList> topic_groups) {
        this.topic_groups = topic_groups;
    }

    /**
     * One group of the topic: a title image and its goods.
     */
    public static class TopicGoodsList {
        /**
         * This is the group's own title image. TopicGoodsItem also has a field named title_url,
         * which it uses for the title-only row.
         */
        private String title_url;
        /**
         * The getter hands back the stored list itself, so adding a title-image row to the
         * returned list also changes this group's goods list.
         */
        private List<TopicGoodsItem> goods_store_detail;

        public String getTitle_url() {
            return title_url;
        }

        public void setTitle_url(String title_url) {
            this.title_url = title_url;
        }

        public List<TopicGoodsItem> getGoods_store_detail() {
            return goods_store_detail;
        }

        public void setGoods_store_detail(List<TopicGoodsItem> goods_store_detail) {
            this.goods_store_detail = goods_store_detail;
        }

        /**
         * A goods of a topic (status -1 = ended, buy_status 0 = sold out). A row built with only
         * title_url set stands for the group's title image.
         */
        public static class TopicGoodsItem {
            private String id;
            private String did;
            private String title;
            private String title_url;
            private String recommend_desc;
            /**
             * The price is text, not a number, so it is shown as stored, and any arithmetic on it
             * needs parsing first.
             */
            private String price;
            private String mall;
            private String image_url;
            private String source;
            /**
             * When status is never set it reads as 0, not -1, so only an explicit -1 marks the
             * goods as ended.
             */
            private int status;
            /**
             * When buy_status is never set it reads as 0. A title-image row has only title_url
             * set, so it also reads as sold out. Code that shows the sold-out state should first
             * tell a title row apart from a goods row.
             */
            private int buy_status;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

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

            public String getTitle_url() {
                return title_url;
            }

            public void setTitle_url(String title_url) {
                this.title_url = title_url;
            }

            public String getRecommend_desc() {
                return recommend_desc;
            }

            public void setRecommend_desc(String recommend_desc) {
                this.recommend_desc = recommend_desc;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getMall() {
                return mall;
            }

            public void setMall(String mall) {
                this.mall = mall;
            }

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public String getSource() {
                return source;
            }

            public void setSource(String source) {
                this.source = source;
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
        }
    }
}
