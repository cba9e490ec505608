// Stand-in for the Tencent COS Android SDK v4's com.tencent.cos.model.COSResult (the v4 upload SDK
// is not served by any registry): the outcome of a request, 0 for success.
package com.tencent.cos.model;

public class COSResult {

    public int code;
    public String msg;
}
