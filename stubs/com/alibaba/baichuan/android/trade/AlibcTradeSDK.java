// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.AlibcTradeSDK
// (com.alibaba.baichuan.android:alibc_trade_sdk is not served by any registry). The Baichuan service
// cannot be had here, so initialisation fails at once, as it does without the service.
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    static final int ERROR_SERVICE_UNAVAILABLE = -1;

    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        if (callback != null) {
            callback.onFailure(ERROR_SERVICE_UNAVAILABLE, "Baichuan trade service is not available");
        }
    }

    /** Nothing was set up, so there is nothing to release. */
    public static void destory() {
    }
}
