package com.valrenia.www.photo;

import java.io.Serializable;

/**
 * A local photo file. Serializable because photo lists are passed to the preview in a Bundle.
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
