/*
 * Serializable holder of a local photo path, plus a public filrUrlpath field that callers set
 * separately.
 */
package com.valrenia.www.photo;

import java.io.Serializable;

/**
 * A local photo file.
 */
public class PhotoItem implements Serializable {

    private String path;
    public String filrUrlpath;

    public PhotoItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
