// Stand-in for JD Kepler's com.kepler.jd.sdk.bean.KeplerAttachParameter (a downloaded AAR with no
// registry coordinates): extra parameters passed along when a JD page is opened; the app sets none.
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
