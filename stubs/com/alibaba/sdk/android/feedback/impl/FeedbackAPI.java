// Stand-in for Alibaba's feedback SDK, com.alibaba.sdk.android.feedback.impl.FeedbackAPI
// (com.aliyun.ams:alicloud-android-feedback is not served by any registry). The feedback service
// cannot be reached from here, so no feedback screen opens; the SDK only logs that it is not
// available, as it does when it could not be set up.
package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

public class FeedbackAPI {

    /** Opens the SDK's feedback screen; with no service here there is none to open. */
    public static void openFeedbackActivity() {
        Log.w("FeedbackAPI", "feedback service is not available");
    }
}
