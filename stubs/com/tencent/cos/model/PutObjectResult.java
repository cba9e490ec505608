// Stand-in for the Tencent COS Android SDK v4's com.tencent.cos.model.PutObjectResult (the v4 upload
// SDK is not served by any registry): where the uploaded file is stored.
package com.tencent.cos.model;

public class PutObjectResult extends COSResult {

    /** URL to download the stored file from. */
    public String access_url;
    /** The file's path in the store: /appid/bucket/cosPath. */
    public String resource_path;
    public String url;
}
