// Stand-in for JD Kepler's com.kepler.jd.Listener.OpenAppAction (a downloaded AAR with no registry
// coordinates): progress of opening a JD page in the JD app.
package com.kepler.jd.Listener;

public interface OpenAppAction {

    void onStatus(int status);
}
