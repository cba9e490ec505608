// Stand-in for the Tencent COS Android SDK v4's com.tencent.cos.model.COSRequest (the v4 upload SDK
// is not served by any registry): what every COS request names.
package com.tencent.cos.model;

public class COSRequest {

    private String bucket;
    private String cosPath;
    private String sign;

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getCosPath() {
        return cosPath;
    }

    public void setCosPath(String cosPath) {
        this.cosPath = cosPath;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
