/*
 * Holds a free_num string together with a FreeNoteInfo that carries two note texts, a payment
 * success text and a list of single-text lines, all as plain accessor pairs with no logic. Every
 * class here implements Serializable, and serializing the whole graph also needs the List stored
 * in detail to be a serializable implementation.
 */
package com.valrenia.www.share;

import java.io.Serializable;
import java.util.List;

public class FreeNumData implements Serializable {

    private String free_num;
    private FreeNoteInfo freeNumInfo;

    public String getFree_num() {
        return free_num;
    }

    public void setFree_num(String free_num) {
        this.free_num = free_num;
    }

    public FreeNoteInfo getFreeNumInfo() {
        return freeNumInfo;
    }

    public void setFreeNumInfo(FreeNoteInfo freeNumInfo) {
        this.freeNumInfo = freeNumInfo;
    }

    public static class FreeNoteInfo implements Serializable {

        /**
         * Accessors expose this capitalized field as the JavaBeans property littleNote; the setter
         * assigns it without this because the parameter name differs in case.
         */
        private String LittleNote;

        private String moreNote;
        private String paySuccessText;

        private List<FreeNoteLine> detail;

        public String getMoreNote() {
            return moreNote;
        }

        public void setMoreNote(String moreNote) {
            this.moreNote = moreNote;
        }

        public String getLittleNote() {
            return LittleNote;
        }

        public void setLittleNote(String littleNote) {
            LittleNote = littleNote;
        }

        public String getPaySuccessText() {
            return paySuccessText;
        }

        public void setPaySuccessText(String paySuccessText) {
            this.paySuccessText = paySuccessText;
        }

        public List<FreeNoteLine> getDetail() {
            return detail;
        }

        public void setDetail(List<FreeNoteLine> detail) {
            this.detail = detail;
        }

        /**
         * Static, so lines can be created without any FreeNoteInfo instance.
         */
        public static class FreeNoteLine implements Serializable {

            private String text;

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }
        }
    }

}
