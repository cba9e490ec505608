// Stand-in for the Tencent COS Android SDK v4's com.tencent.cos.COSConfig (the v4 upload SDK is not
// served by any registry). Uploads go to the backend stand-in whatever the region, so the end point
// is only kept.
package com.tencent.cos;

import com.tencent.cos.common.COSEndPoint;

public class COSConfig {

    private COSEndPoint endPoint;

    public void setEndPoint(COSEndPoint endPoint) {
        this.endPoint = endPoint;
    }
}
