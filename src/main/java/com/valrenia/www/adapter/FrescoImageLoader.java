/*
 * Implements UnicornImageLoader on top of the Fresco image pipeline. loadImage turns the URI
 * string into a request and resizes only when both dimensions are positive. It fetches the decoded
 * image and delivers the result or the failure to the listener on the UI thread. loadImageSync
 * returns null, so only the asynchronous path yields a bitmap.
 */
package com.valrenia.www.adapter;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.valrenia.www.BaseApplication;

public class FrescoImageLoader implements UnicornImageLoader {

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        return null;
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri));
        // Width 200 with height 0 adds no resize option, so the image is decoded at its full size.
        if (width > 0 && height > 0) {
            requestBuilder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest request = requestBuilder.build();
        // The application instance serves as the caller context, and the UI-thread executor runs
        // both callbacks on the main thread.
        Fresco.getImagePipeline().fetchDecodedImage(request, BaseApplication.getInstance()).subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (listener == null || bitmap == null) {
                    return;
                }
                // Fresco releases the bitmap once this callback returns, so a mutable RGB_565 copy
                // is handed on; a missing listener or null bitmap drops the result.
                listener.onLoadComplete(bitmap.copy(Bitmap.Config.RGB_565, true));
            }

            @Override
            protected void onFailureImpl(DataSource dataSource) {
                if (listener == null) {
                    return;
                }
                // Forwards the pipeline's failure cause to the listener.
                listener.onLoadFailed(dataSource.getFailureCause());
            }
        }, com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance());
    }
}
