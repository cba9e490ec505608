// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.page.AlibcPage
// (com.alibaba.baichuan.android:alibc_trade_sdk is not served by any registry): a page given by URL.
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage {

    private final String url;

    public AlibcPage(String url) {
        this.url = url;
    }
}
