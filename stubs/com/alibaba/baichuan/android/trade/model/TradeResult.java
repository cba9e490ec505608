// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.model.TradeResult
// (com.alibaba.baichuan.android:alibc_trade_sdk is not served by any registry).
package com.alibaba.baichuan.android.trade.model;

public class TradeResult {

    /** What the user did on the opened page (e.g. paid, added to cart). */
    public String resultType;
}
