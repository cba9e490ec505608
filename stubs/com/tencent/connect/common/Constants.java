// Stand-in for the QQ connect SDK's com.tencent.connect.common.Constants (com.tencent.tauth:qqopensdk
// is not served by any registry). Only the constant the app reads.
package com.tencent.connect.common;

public class Constants {

    /** Request code of the QQ share activity. */
    public static final int REQUEST_QQ_SHARE = 10103;
}
