// Stand-in for JD Kepler's com.kepler.jd.sdk.exception.KeplerBufferOverflowException (a downloaded
// AAR with no registry coordinates): thrown when the parameters of a page are too long.
package com.kepler.jd.sdk.exception;

public class KeplerBufferOverflowException extends Exception {

    public KeplerBufferOverflowException(String message) {
        super(message);
    }
}
