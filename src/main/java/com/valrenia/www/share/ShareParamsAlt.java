/*
 * Same eight String fields as ShareParams, but a separate type, so moving data between them means
 * copying field by field.
 */
package com.valrenia.www.share;

import java.io.Serializable;

public class ShareParamsAlt implements Serializable {

    public String shareId;
    public String shareTitle;
    public String shareDesc;

    public String sharePic;  // 分享的图标

    public String shareH5Pic;

    public String shareWebPage;

    public String shareMineURL;  // 分享链接

    public String shareType;
}
