// Stand-in for JD Kepler's com.kepler.jd.Listener.AsyncInitListener (a downloaded AAR with no
// registry coordinates): the outcome of KeplerApiManager.asyncInitSdk.
package com.kepler.jd.Listener;

public interface AsyncInitListener {

    void onSuccess();

    void onFailure();
}
