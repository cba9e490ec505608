package com.valrenia.www.customerview;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Compresses a bitmap to JPEG bytes that fit a size limit, e.g. a WeChat share thumbnail.
 */
public class BitmapUtils2 {
    private BitmapUtils2() {
    }

    /**
     * Lowers the JPEG quality first and then halves the size until the data fits maxBytes.
     */
    public static byte[] getImageData(Bitmap bitmap, int maxBytes) {
        Bitmap current = bitmap;
        int quality = 100;
        byte[] data = compress(current, quality);
        while (data.length > maxBytes) {
            if (quality > 10) {
                quality -= 10;
            } else {
                int width = current.getWidth() / 2;
                int height = current.getHeight() / 2;
                if (width < 1 || height < 1) {
                    break;
                }
                Bitmap scaled = Bitmap.createScaledBitmap(current, width, height, true);
                if (current != bitmap) {
                    current.recycle();
                }
                current = scaled;
                quality = 100;
            }
            data = compress(current, quality);
        }
        if (current != bitmap) {
            current.recycle();
        }
        return data;
    }

    private static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
