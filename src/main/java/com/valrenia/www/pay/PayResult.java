package com.valrenia.www.pay;

import android.text.TextUtils;

/**
 * Result of an Alipay payment. The SDK answers with a string of the form
 * resultStatus={9000};memo={...};result={...}, where resultStatus 9000 means paid and 8000 means
 * the result is still being confirmed.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        int pos = 0;
        while (pos < rawResult.length()) {
            int open = rawResult.indexOf("={", pos);
            if (open < 0) {
                break;
            }
            String key = rawResult.substring(pos, open);
            int close = rawResult.indexOf("};", open);
            if (close < 0) {
                close = rawResult.lastIndexOf('}');
            }
            if (close < open + 2) {
                break;
            }
            String value = rawResult.substring(open + 2, close);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            }
            pos = close + 2;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
