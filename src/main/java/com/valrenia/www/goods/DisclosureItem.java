/*
 * Public-field record whose toString builds an ampersand-joined key=value string from id, size,
 * cache and share_code, always ending with type=disclosure.
 */
package com.valrenia.www.goods;

import java.io.Serializable;

public class DisclosureItem implements Serializable {
        public String id;
        public String title;
        public String price;
        public String size;
        public String goodsImg;
        public String cache;
        public String recommend;
        public String share_code;
        @Override
        public String toString() {
                // Title, price, goodsImg and recommend are left out, and a null field is written
                // as the text null.
                return "id=" + id +
                        "&size=" + size +
                        "&cache=" + cache +
                        "&share_code=" + share_code +
                        "&type=disclosure";
        }
}
