package com.valrenia.www.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The app's cache directory on external storage, or the internal cache directory when no
     * external storage is available.
     */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
