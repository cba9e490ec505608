// Stand-in for JD Kepler's com.kepler.jd.sdk.bean.KeplerGlobalParameter (a downloaded AAR with no
// registry coordinates): settings for every JD page the app opens.
package com.kepler.jd.sdk.bean;

public class KeplerGlobalParameter {

    private static final KeplerGlobalParameter SINGLETON = new KeplerGlobalParameter();

    private boolean openByH5Mode;
    private String jdAppBackTagId;

    public static KeplerGlobalParameter getSingleton() {
        return SINGLETON;
    }

    /** Whether JD pages open as web pages rather than in the JD app. */
    public void setIsOpenByH5Mode(boolean openByH5Mode) {
        this.openByH5Mode = openByH5Mode;
    }

    /** Tag the JD app uses to offer a way back to this app. */
    public void setJDappBackTagID(String backTagId) {
        this.jdAppBackTagId = backTagId;
    }
}
