// Stand-in for Alibaba Mobile Analytics' com.alibaba.sdk.android.man.MANHitBuilders
// (com.aliyun.ams:alicloud-android-man is not served by any registry): builds an event as a map of
// fields for MANTracker.send.
package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

public class MANHitBuilders {

    public static class MANCustomHitBuilder {

        private final Map<String, String> fields = new HashMap<>();

        public MANCustomHitBuilder(String eventLabel) {
            fields.put("event", eventLabel);
        }

        /** How long the event lasted, in milliseconds. */
        public MANCustomHitBuilder setDurationOnEvent(long duration) {
            fields.put("duration", String.valueOf(duration));
            return this;
        }

        public MANCustomHitBuilder setEventPage(String page) {
            fields.put("page", page);
            return this;
        }

        public MANCustomHitBuilder setProperties(Map<String, String> properties) {
            if (properties != null) {
                fields.putAll(properties);
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }
}
