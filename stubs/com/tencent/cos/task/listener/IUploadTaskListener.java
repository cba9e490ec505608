// Stand-in for the Tencent COS Android SDK v4's com.tencent.cos.task.listener.IUploadTaskListener
// (the v4 upload SDK is not served by any registry). Called on a worker thread.
package com.tencent.cos.task.listener;

import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;

public interface IUploadTaskListener {

    void onSuccess(COSRequest request, COSResult result);

    void onFailed(COSRequest request, COSResult result);

    void onProgress(COSRequest request, long currentSize, long totalSize);

    void onCancel(COSRequest request, COSResult result);
}
