// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.AlibcTrade
// (com.alibaba.baichuan.android:alibc_trade_sdk is not served by any registry). No Taobao / Tmall
// page can be opened through the service here, so show() fails at once through the callback.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcPage;

import java.util.Map;

public class AlibcTrade {

    /**
     * @param taokeParams the affiliate (taoke) parameters; the app always passes null
     */
    public static void show(Activity activity, AlibcPage page, AlibcShowParams showParams, Object taokeParams,
                            Map<String, String> extraParams, AlibcTradeCallback callback) {
        if (callback != null) {
            callback.onFailure(AlibcTradeSDK.ERROR_SERVICE_UNAVAILABLE, "Baichuan trade service is not available");
        }
    }
}
