// Stand-in for the event tracker that Alibaba Mobile Analytics' getDefaultTracker() returns
// (com.aliyun.ams:alicloud-android-man is not served by any registry). The analytics service cannot
// be reached here, so events are not sent anywhere.
package com.alibaba.sdk.android.man;

import java.util.Map;

public class MANTracker {

    /** Takes an event built by a MANHitBuilders builder. */
    public void send(Map<String, String> event) {
    }
}
