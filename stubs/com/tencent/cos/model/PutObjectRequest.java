// Stand-in for the Tencent COS Android SDK v4's com.tencent.cos.model.PutObjectRequest (the v4
// upload SDK is not served by any registry): bytes to store at bucket/cosPath and the listener told
// of the outcome.
package com.tencent.cos.model;

import com.tencent.cos.task.listener.IUploadTaskListener;

public class PutObjectRequest extends COSRequest {

    private byte[] dataByte;
    private String insertOnly;
    private IUploadTaskListener listener;

    public byte[] getDataByte() {
        return dataByte;
    }

    public void setDataByte(byte[] dataByte) {
        this.dataByte = dataByte;
    }

    public String getInsertOnly() {
        return insertOnly;
    }

    /** "1" keeps an existing file of the same name, "0" replaces it. */
    public void setInsertOnly(String insertOnly) {
        this.insertOnly = insertOnly;
    }

    public IUploadTaskListener getListener() {
        return listener;
    }

    public void setListener(IUploadTaskListener listener) {
        this.listener = listener;
    }
}
