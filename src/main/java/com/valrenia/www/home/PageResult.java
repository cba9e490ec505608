/*
 * Serializable page of GoodsDetail entries, with page_mark kept as a String and both fields
 * reached through plain getter and setter pairs.
 */
package com.valrenia.www.home;

import java.io.Serializable;
import java.util.List;

public class PageResult implements Serializable {

        private String page_mark;
        private List<GoodsDetail> result;

        public String getPage_mark() {
                return page_mark;
        }

        public void setPage_mark(String page_mark) {
                this.page_mark = page_mark;
        }

        /**
         * Returns the stored list itself, so edits through it change this page.
         */
        public List<GoodsDetail> getResult() {
                return result;
        }

        public void setResult(List<GoodsDetail> result) {
                this.result = result;
        }
}
