// Stand-in for the QQ connect SDK's com.tencent.connect.share.QzoneShare (com.tencent.tauth:qqopensdk
// is not served by any registry): the Bundle keys of a share to Qzone that differ from QQShare's.
package com.tencent.connect.share;

public class QzoneShare {

    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    /** Share type: text with images and a link. */
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
}
