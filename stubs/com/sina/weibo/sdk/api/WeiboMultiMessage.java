// Stand-in for the old (4.x) Weibo share SDK's com.sina.weibo.sdk.api.WeiboMultiMessage (that API is
// not served by any registry): one Weibo post.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
