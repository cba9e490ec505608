// Stand-in for the old (4.x) Weibo share SDK's com.sina.weibo.sdk.share.WbShareCallback (that API is
// not served by any registry): the outcome of a Weibo share.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
