/*
 * Holds two separate flags set together by the constructor; they are public and non-final.
 */
package com.valrenia.www.home;

public class PayResult {
        public boolean remarkSuccess;
        public boolean paySuccess;

        public PayResult(boolean remarkSuccess, boolean paySuccess) {
                this.remarkSuccess = remarkSuccess;
                this.paySuccess = paySuccess;
        }
}
