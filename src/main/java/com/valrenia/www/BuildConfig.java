package com.valrenia.www;

/**
 * Build constants. The Android Gradle build would generate this class; the Maven build has no such
 * step, so it is kept by hand. Only BUILD_TYPE is read (WonderPriceActivity).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.valrenia.www";
    public static final String BUILD_TYPE = "release";

    private BuildConfig() {
    }
}
