/*
 * Decodes an image file and returns the factor that scales its width to the default display width,
 * or 2.0 when the path is empty or no bitmap is produced.
 */
package com.valrenia.www.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.WindowManager;


public class ImageScaleUtil {
	/**
	 * 根据屏幕大小和图片大小获取缩放倍数
	 * @return 如果传入的地址为空或无法取得bitmap则返回2.0
	 */
	public static float getImageScale(Context context, String filePath){

		if (TextUtils.isEmpty(filePath))
			return 2.0f;

		Bitmap bm = null;
		try {
			// decodeFile returns null on an unreadable file, and running out of memory is caught,
			// so both cases reach the 2.0 fallback.
			bm = BitmapFactory.decodeFile(filePath);
		}catch (OutOfMemoryError ex){
			ex.printStackTrace();
		}

		if (null == bm)
			return 2.0f;

		int bm_w = bm.getWidth();
		int bm_h = bm.getHeight();

		WindowManager wm = ((Activity)context).getWindowManager();
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();
		float scale = 1.0f;

		// Every branch gives screen width over bitmap width, such as 1080 / 540 = 2.0; a bitmap
		// exactly as wide as the screen and no taller keeps 1.0.
		if (bm_w > w && bm_h > h) {
			scale = (1.0f * w) / bm_w;
		}else if (bm_w < w && bm_h < h) {
			scale = (1.0f * w) / bm_w;
		}else if (bm_w <= w && bm_h > h) {
			scale = (1.0f * w) / bm_w;
		}else if (bm_w > w && bm_h <= h) {
			scale = (1.0f * w) / bm_w;
		}
		bm.recycle();
		return scale;
	}
}
