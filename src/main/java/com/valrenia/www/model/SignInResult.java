/*
 * Wraps one SignInData, which carries a user's sign-in totals and a list of SignInDay entries, one
 * per day slot. The wrapper adds nothing beyond its getter and setter, so getResult returns null
 * until a SignInData is set. Counts such as continuity_sign and total_sign_days are stored as
 * given. Nothing here derives them from the day list or checks that they agree with it.
 */
package com.valrenia.www.model;

import java.util.List;

public class SignInResult {

    private SignInData result;

    public SignInData getResult() {
        return result;
    }

    public void setResult(SignInData result) {
        this.result = result;
    }

    public static class SignInData {

        private String head_image;
        private int continuity_sign;
        /**
         * Held as a String here, while SignInDay.coin is an int, so adding day coins into this
         * value needs a conversion both ways.
         */
        private String coin;
        private String sign_notify;
        private int detail_mark;
        /**
         * An int rather than a boolean, like detail_mark and rules; any value is accepted.
         */
        private int is_sign;
        private int total_sign_days;
        private int rules;
        private int uid;
        private List<SignInDay> sign_info_list;
        /**
         * Declared with a wildcard element type, so elements can be read only as Object, and
         * nothing but null can be added through this reference.
         */
        private List<?> user_images;

        public String getHead_image() {
            return head_image;
        }

        public void setHead_image(String head_image) {
            this.head_image = head_image;
        }

        public int getContinuity_sign() {
            return continuity_sign;
        }

        public void setContinuity_sign(int continuity_sign) {
            this.continuity_sign = continuity_sign;
        }

        public String getSign_notify() {
            return sign_notify;
        }

        public void setSign_notify(String sign_notify) {
            this.sign_notify = sign_notify;
        }

        public int getDetail_mark() {
            return detail_mark;
        }

        public void setDetail_mark(int detail_mark) {
            this.detail_mark = detail_mark;
        }

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public int getIs_sign() {
            return is_sign;
        }

        public void setIs_sign(int is_sign) {
            this.is_sign = is_sign;
        }

        public int getTotal_sign_days() {
            return total_sign_days;
        }

        public void setTotal_sign_days(int total_sign_days) {
            this.total_sign_days = total_sign_days;
        }

        public int getRules() {
            return rules;
        }

        public void setRules(int rules) {
            this.rules = rules;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public List<SignInDay> getSign_info_list() {
            return sign_info_list;
        }

        public void setSign_info_list(List<SignInDay> sign_info_list) {
            this.sign_info_list = sign_info_list;
        }

        public List<?> getUser_images() {
            return user_images;
        }

        public void setUser_images(List<?> user_images) {
            this.user_images = user_images;
        }

        /**
         * Static nested type, created on its own and placed into SignInData as part of the list
         * given to setSign_info_list.
         */
        public static class SignInDay {

            private int serial;
            private String serial_text;
            private int coin;
            private String no_sign_in;
            private String sign_in;
            /**
             * signed and is_signed are independent fields. setSigned changes only what isSigned
             * returns, and setIs_signed changes only what isIs_signed returns, so the two can
             * disagree.
             */
            private boolean signed;
            private boolean is_signed;

            public int getSerial() {
                return serial;
            }

            public void setSerial(int serial) {
                this.serial = serial;
            }

            public String getSerial_text() {
                return serial_text;
            }

            public void setSerial_text(String serial_text) {
                this.serial_text = serial_text;
            }

            public int getCoin() {
                return coin;
            }

            public void setCoin(int coin) {
                this.coin = coin;
            }

            public String getNo_sign_in() {
                return no_sign_in;
            }

            public void setNo_sign_in(String no_sign_in) {
                this.no_sign_in = no_sign_in;
            }

            public String getSign_in() {
                return sign_in;
            }

            public void setSign_in(String sign_in) {
                this.sign_in = sign_in;
            }

            public boolean isSigned() {
                return signed;
            }

            public void setSigned(boolean signed) {
                this.signed = signed;
            }

            public boolean isIs_signed() {
                return is_signed;
            }

            public void setIs_signed(boolean is_signed) {
                this.is_signed = is_signed;
            }
        }
    }
}
