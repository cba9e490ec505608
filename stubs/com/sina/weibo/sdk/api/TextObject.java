// Stand-in for the old (4.x) Weibo share SDK's com.sina.weibo.sdk.api.TextObject (that API is not
// served by any registry): the text part of a Weibo post.
package com.sina.weibo.sdk.api;

public class TextObject {

    public String title;
    public String text;
    public String actionUrl;
}
