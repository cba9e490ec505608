// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.model.OpenType
// (com.alibaba.baichuan.android:alibc_trade_sdk is not served by any registry).
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    /** Open the page in the Taobao / Tmall app. */
    Native
}
