// Stand-in for JD Kepler's com.kepler.jd.sdk.bean.KelperTask (a downloaded AAR with no registry
// coordinates): a running attempt to open a JD page.
package com.kepler.jd.sdk.bean;

public class KelperTask {
}
