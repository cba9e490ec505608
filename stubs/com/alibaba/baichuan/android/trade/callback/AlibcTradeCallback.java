// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback
// (com.alibaba.baichuan.android:alibc_trade_sdk is not served by any registry).
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.android.trade.model.TradeResult;

public interface AlibcTradeCallback {

    void onTradeSuccess(TradeResult tradeResult);

    void onFailure(int code, String msg);
}
