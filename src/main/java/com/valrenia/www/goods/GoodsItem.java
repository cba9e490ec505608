/*
 * Holds the same public fields as DisclosureItem plus type, and toString joins id, size, cache,
 * share_code and type as ampersand-separated key=value pairs.
 */
package com.valrenia.www.goods;

import java.io.Serializable;

public class GoodsItem implements Serializable {
        public String id;
        public String title;
        public String price;
        public String size;
        public String goodsImg;
        public String cache;
        public String recommend;
        public String share_code;
        public String type;

        @Override
        public String toString() {
                // Unlike DisclosureItem, type is read from the field, so an unset type is written
                // as type=null.
                return "id=" + id +
                        "&size=" + size +
                        "&cache=" + cache +
                        "&share_code=" + share_code +
                        "&type=" + type;
        }
}
