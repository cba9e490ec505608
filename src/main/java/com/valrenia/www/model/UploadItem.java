package com.valrenia.www.model;

/**
 * A local file queued for upload, with its type (0 = image).
 */
public class UploadItem {
    private String path;
    private int type;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
