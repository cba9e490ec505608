// Stand-in for the Tencent COS Android SDK v4's com.tencent.cos.common.COSEndPoint (the v4 upload
// SDK is not served by any registry). Only the region the app names.
package com.tencent.cos.common;

public enum COSEndPoint {
    /** Tianjin region. */
    COS_TJ
}
