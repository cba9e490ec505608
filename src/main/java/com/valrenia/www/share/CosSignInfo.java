package com.valrenia.www.share;

/**
 * Upload signature for one file of the Tencent COS bucket: the target file name and its sign.
 */
public class CosSignInfo {
    private String filename;
    private String sign;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
