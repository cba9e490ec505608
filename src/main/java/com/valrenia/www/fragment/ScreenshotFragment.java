/*
 * Captures the whole window that contains a given view as a PNG file in the app's external cache
 * directory, named from the current time. The API_REFRESH and API_LOADMORE constants are not used
 * in this class.
 */
package com.valrenia.www.fragment;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valrenia.www.BaseApplication;
import com.valrenia.www.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenshotFragment extends Fragment {
    protected static final int API_REFRESH = 0;
    protected static final int API_LOADMORE = 1;
    public void saveScreenShoot(View view) {
        // Locale.US keeps the digits ASCII whatever the device locale; the file name gets no
        // extension.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        Date date = new Date();
        String dateString = format.format(date);

        View view_root = view.getRootView();
        File cache= new File(FileUtils.getExternalCacheDir(BaseApplication.getInstance()), dateString);
        // The cache must be enabled and built before getDrawingCache can return a bitmap, and the
        // bitmap has to be compressed before destroyDrawingCache releases it at the end.
        view_root.setDrawingCacheEnabled(true);
        view_root.buildDrawingCache();    //启用DrawingCache并创建位图
        Bitmap bitmap = view_root.getDrawingCache();    //获取DrawingCache位图
        if (null != bitmap)
        {
            System.out.println("bitmapgot!");
            // Try-with-resources closes the stream even when compress throws; a failure is only
            // printed.
            try (FileOutputStream file = new FileOutputStream(cache)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            System.out.println("bitmap is NULL!");
        }
        view_root.destroyDrawingCache();
        view_root.setDrawingCacheEnabled(false);

    }
}
