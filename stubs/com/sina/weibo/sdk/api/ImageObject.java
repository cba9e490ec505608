// Stand-in for the old (4.x) Weibo share SDK's com.sina.weibo.sdk.api.ImageObject (that API is not
// served by any registry): the image of a Weibo post, as encoded bytes.
package com.sina.weibo.sdk.api;

public class ImageObject {

    public byte[] imageData;
}
