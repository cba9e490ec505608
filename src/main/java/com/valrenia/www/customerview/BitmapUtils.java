package com.valrenia.www.customerview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * 按照输入的宽度高度进行图片的缩放
     *
     * @param originalImage 传入的原始图片
     * @param newWidth      希望的新的宽度
     * @param newHeight     希望的新的高度
     * @return 缩放后的图片
     */
    public static Bitmap getScaledBitmap(Bitmap originalImage, float newWidth, float newHeight) {
        // The bitmap is re-encoded as JPEG at quality 100 to get bytes to decode. JPEG has no
        // alpha, so transparency is lost.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        originalImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] byteArray = out.toByteArray();
        // First get the natural bounds.
        BitmapFactory.Options decodeBoundsOptions = new BitmapFactory.Options();
        decodeBoundsOptions.inJustDecodeBounds = true;
        // This reads only the width and height; no pixels are allocated.
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, decodeBoundsOptions);

        int actualHeight = decodeBoundsOptions.outHeight;
        int actualWidth = decodeBoundsOptions.outWidth;
        float bitmapRatio = (float) actualWidth / (float) actualHeight;
        float newRatio = newWidth / newHeight;

        // If the Bitmap fits within the bounds, keep its size.
        int finalHeight = actualHeight;
        int finalWidth = actualWidth;

        // Images are only ever shrunk, never enlarged. Example: 1000x500 into 400x400 gives ratio
        // 2 > 1, so the final size is 400x200.
        if (actualHeight > newHeight || actualWidth > newWidth) {
            //Need to resize the image to fit within the bounds.
            if (bitmapRatio < newRatio) {
                // The target dimensions are wider than the image so we should
                // fit the height and scale the width proportionally.
                float scaleHeight = newHeight / (float) actualHeight;
                finalWidth = (int) (scaleHeight * actualWidth);
                finalHeight = (int) newHeight;
            } else if (bitmapRatio > newRatio) {
                // The target dimensions are taller than the image so fit
                // the width and scale the height proportionally.
                float scaleWidth = newWidth / (float) actualWidth;
                finalHeight = (int) (scaleWidth * actualHeight);
                finalWidth = (int) newWidth;
            } else {
                // The target and destination are the same ratio so we can
                // just use the target size.
                finalHeight = (int) newHeight;
                finalWidth = (int) newWidth;
            }
        }
        // Because the original height is the height target, the ratio step yields 1. Only the
        // pixel-count loop raises the sample size.
        decodeBoundsOptions.inSampleSize = calculateInSampleSize(decodeBoundsOptions, finalWidth, actualHeight);
        decodeBoundsOptions.inJustDecodeBounds = false;
        decodeBoundsOptions.inPurgeable = true;
        decodeBoundsOptions.inInputShareable = true;
        // This is a 16 KB scratch buffer for the decoder.
        decodeBoundsOptions.inTempStorage = new byte[16 * 1024];

        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, decodeBoundsOptions);

        // 缩放到最终尺寸
        Bitmap interim = Bitmap.createScaledBitmap(decodedBitmap, finalWidth, finalHeight, true);
        return interim;
    }

    /**
     * 计算缩小的倍数
     *
     * @param options   解析对象
     * @param reqWidth  目标的宽
     * @param reqHeight 目标的高
     * @return 缩小的倍数
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // 原图片的高宽
        final int height = options.outHeight;
        final int width = options.outWidth;
        // A value of 1 means decode at full size.
        int inSampleSize = 1;

        // 图片很大就进行缩小
        if (height > reqHeight || width > reqWidth) {

            // 计算实际大小与目标大小的比率
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            // 取小的那个，就是宽高中与目标倍数小的哪个最先达到，保证缩放后图片不会比希望的小
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

        }

        final float totalPixels = width * height;

        /*
         *  目标像素数的2倍
         */
        final float totalTargetPixels = reqWidth * reqHeight * 2;

        /*
         * 满足条件才继续进行缩小
         */
        while (totalPixels / (inSampleSize * inSampleSize) > totalTargetPixels) {
            inSampleSize++;
        }
        return inSampleSize;
    }
}
