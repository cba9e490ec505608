// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.model.AlibcShowParams
// (com.alibaba.baichuan.android:alibc_trade_sdk is not served by any registry): how a page is to be
// opened.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

    private final OpenType openType;
    private final boolean proxyWebview;
    private String clientType;

    public AlibcShowParams(OpenType openType, boolean proxyWebview) {
        this.openType = openType;
        this.proxyWebview = proxyWebview;
    }

    /** Which client app opens the page, e.g. "taobao_scheme". */
    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
