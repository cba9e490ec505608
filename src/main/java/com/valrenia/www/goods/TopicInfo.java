/*
 * Pairs a title_url string with a list of TopicGoodsItem entries.
 */
package com.valrenia.www.goods;

import java.util.List;

public class TopicInfo {
        public String title_url;
        public List<TopicDetailInfo.TopicGoodsList.TopicGoodsItem> TopicDisclosuresBeans;
}
