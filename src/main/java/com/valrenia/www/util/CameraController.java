/*
 * Opens one hardware camera by index and binds its preview to a SurfaceTexture. It picks preview
 * and picture sizes from the supported lists against the screen size, applies JPEG, flash, white
 * balance, exposure and focus settings, then starts the preview and autofocus.
 * startCameraAndPreView must run first: the size pickers read the camera field, and
 * initImgParameter reads the previewSize and pictureSize the pickers store. doTakePicture hands
 * the JPEG to mJpegPictureCallback, which releases the camera, scales the image to the screen
 * width, saves it through AppUtils and reports the outcome to the bound context by broadcast.
 */
package com.valrenia.www.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;


import java.util.List;

/**
 * Singleton that owns the single open Camera; the latest Activity passed to getInstance is kept
 * for toasts, broadcasts, screen size and finishing on error.
 */
public class CameraController {

    private static CameraController instance = null;
    /**
     * Null whenever no camera is held; stopCameraAndPreView sets it back to null so a second stop
     * does nothing.
     */
    private Camera camera;
    /**
     * Rebuilt by initImgParameter from the camera's current parameters and pushed with
     * setParameters by its two callers.
     */
    private Camera.Parameters parameters;
    /**
     * Chosen by initOptimalPreviewSize and read by initImgParameter, so the picker must run first.
     */
    private Camera.Size previewSize;
    /**
     * Chosen by initOptimalPictureSize with the same rules as the preview size, plus a looser
     * ratio test for one brand.
     */
    private Camera.Size pictureSize;

    /**
     * Width-to-height ratio that candidate sizes are matched against: 1.7777778f is 16/9, so
     * 1920x1080 and 1280x720 match exactly, because 1920f/1080f rounds to the same float.
     */
    float rotate = 1.7777778f;

    /**
     * Camera index of the last start; the picture callback uses it to choose the rotation, 270 for
     * index 1 and 90 otherwise.
     */
    int currIndex;
    String currIsOpenLight;

    /**
     * Once focus succeeds, clears any one-shot preview callback; a failed focus leaves the camera
     * as it is.
     */
    Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                camera.setOneShotPreviewCallback(null);
            }
        }
    };

    /**
     * Releases the camera on any camera error and finishes the bound context, which must be an
     * Activity for the cast to succeed.
     */
    private Camera.ErrorCallback mErrorCallback = new Camera.ErrorCallback() {

        @Override
        public void onError(int error, Camera camera) {
           stopCameraAndPreView();
           ((Activity) mContext).finish();
        }
    };

    private CameraController(Context context){
        this.mContext = context;
    }

    private Context mContext;

    /**
     * The context is used when the instance is first created; later calls that pass an Activity
     * rebind the instance to that Activity.
     */
    public static synchronized CameraController getInstance(Context context) {
        // The method itself is synchronized, so the inner lock and second null check only repeat
        // the guard; the first caller's context is stored whatever its type.
        if (instance == null) {
            synchronized (CameraController.class) {
                if (instance == null) {
                    instance = new CameraController(context);
                }
            }
        }
        if (context instanceof Activity) {
            instance.mContext = context;
        }
        return instance;
    }

    /**
     * 预览
     */
    public void startCameraAndPreView(SurfaceTexture surfaceTexture, int currIndex,
                                      String currIsOpenLight) {
        // Stored before opening, so the picture callback sees this session's index.
        this.currIndex = currIndex;
        this.currIsOpenLight = currIsOpenLight;
        try {
            // Index 0 uses the no-argument Camera.open(), which opens the first back-facing
            // camera; any other index opens that camera id directly.
            if (0 == currIndex)
                camera = Camera.open();
            else
                camera = Camera.open(currIndex);
        } catch (Exception e) {
            // Releases any held camera and retries the open once; a second failure skips the preview.
            stopCameraAndPreView();
            try {
                if (0 == currIndex)
                    camera = Camera.open();
                else
                    camera = Camera.open(currIndex);
            } catch (Exception e1) {
                // A second failure prints the trace and returns with no preview started and no
                // sizes or parameters changed.
                e1.printStackTrace();
                return;
            }
        }
        // A failure to bind the texture is only logged; setup continues.
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设置官方支持的最好比例
        initOptimalPreviewSize();
        initOptimalPictureSize();
        // Runs after both pickers because it copies previewSize and pictureSize into a fresh
        // Parameters object.
        initImgParameter(currIsOpenLight);
        // Rejected parameters are logged and the preview still starts with whatever settings the
        // camera already had.
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("tag", ">>>>>" + e.getMessage());
        }
        // Rotates the preview a quarter turn; captured JPEGs are rotated separately when saved.
        camera.setDisplayOrientation(90);
        camera.setErrorCallback(mErrorCallback);
        // 开始预览
        camera.startPreview();
        // Autofocus is requested only after startPreview, as the camera API requires, and is
        // skipped when the build brand equals one specific string.
        if (!Build.BRAND.equals("Sony")) {
            camera.autoFocus(mAutoFocusCallback);
        }
    }

    /**
     * Re-runs size picking and parameter setup on the open camera with a new flash mode, without
     * reopening it; with no camera held nothing is applied and only a log line results.
     */
    public void resetParameter(String currIsOpenLight){
        initOptimalPreviewSize();
        initOptimalPictureSize();
        initImgParameter(currIsOpenLight);
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            Log.e("tag", ">>>>>" + e.getMessage());
        }
    }

    /**
     * The preview callback is cleared and the preview stopped before release, and the field is
     * nulled so later calls see no camera.
     */
    public void stopCameraAndPreView() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 判断是否支持某个参数
     */
    private boolean isSupported(List<String> data, String key) {
        // A null list, which the camera API returns for an unsupported feature, counts as
        // unsupported.
        return data != null && data.contains(key);
    }

    /**
     * 初始化图片参数
     */
    private void initImgParameter(String currIsOpenLight) {
        // Returns without touching parameters when no camera is open, leaving the previous
        // Parameters object in place.
        if (camera == null)
            return;
        parameters = camera.getParameters();
        // 设置照片质量
        parameters.setJpegQuality(100);
        // The caller's string must be a flash mode the camera accepts, or setParameters rejects
        // the whole set.
        parameters.setFlashMode(currIsOpenLight);
        parameters.setPreviewFormat(ImageFormat.NV21);
        parameters.setPictureFormat(ImageFormat.JPEG);

        // 最佳的预览尺寸
        Log.e("tag", ">>>>previewSize.width:" + previewSize.width + ">>>previewSize.height:" + previewSize.height);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        // 最佳的照片尺寸
        Log.e("tag", ">>>>pictureSize.width:" + pictureSize.width + ">>>pictureSize.height:" + pictureSize.height);
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }

        // 照片的白平衡
        if (isSupported(parameters.getSupportedWhiteBalance(), "auto")) {
            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        }
        Log.e("tag", ">>>>min ex:" + parameters.getMinExposureCompensation() + ">>>max ex:"
                + parameters.getMaxExposureCompensation());
        // Picks a fraction of the maximum exposure step: a max from 4 to 11 gives max/4 (8 gives
        // 2); anything else gives max/3 (12 gives 4, 2 gives 0) by integer division.
        if (parameters.getMaxExposureCompensation() > 3 && parameters.getMaxExposureCompensation() < 12) {
            parameters.setExposureCompensation(parameters.getMaxExposureCompensation() / 4);
        } else {
            parameters.setExposureCompensation(parameters.getMaxExposureCompensation() / 3);
        }

        if (isSupported(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // The two extra keys are set unless the model string contains one of the three listed
        // models.
        if (!DeviceUtil.isDevice("GT-N7100", "GT-I9308", "GT-I9300")) {
            parameters.set("cam_mode", 1);
            parameters.set("cam-mode", 1);
        }
    }

    public void resetFocus(){
        if(camera!=null)
        camera.autoFocus(mAutoFocusCallback);
    }

    /**
     * 拍照
     */
    public void doTakePicture() {
        // Raw data is not requested; only the JPEG callback receives image bytes.
        if (camera != null && mShutterCallback != null && mJpegPictureCallback != null) {
            camera.takePicture(mShutterCallback, null, mJpegPictureCallback);
        }
    }

    private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    /**
     * Runs once per capture and ends the camera session, so another startCameraAndPreView is
     * needed before the next shot.
     */
    Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            stopCameraAndPreView();
            Bitmap b = null;
            // This local shadows the ratio field and is handed to the save call: 90 for the usual
            // camera, 270 when index 1 was used.
            int rotate = 90;
            if(data!=null){
                if(currIndex==1){
                    rotate=270;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Log.e("tag", ">>>>bitmap PictureSize:" + bitmap.getWidth() + ">>>height:" + bitmap.getHeight());
                // One scale factor for both axes keeps the aspect ratio and fits the width to the
                // screen; a 4000x3000 JPEG on a 1080-wide screen scales by 0.27 to 1080x810.
                float mWidth = (float) AppUtils.getScreenWidth(mContext) / bitmap.getWidth();
                float mHeight = mWidth;
                Matrix matrix = new Matrix();
                matrix.postScale(mWidth, mHeight);
                b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            String path = "";
            Intent mIntent = new Intent();
            // A non-empty saved path yields the success action with the path as the image_path
            // extra; an empty path yields the failure action plus a toast.
            if(b!=null){
                path = AppUtils.saveImageToGalleryNew(mContext,rotate,b);
                if(!TextUtils.isEmpty(path)){
                    mIntent.setAction("camera_update_img");
                    mIntent.putExtra("image_path",path);
                }else {
                    mIntent.setAction("camera_update_img_faild");
                    ToastUtil.showAtCenter(mContext,"图片保存失败!", Toast.LENGTH_SHORT);
                }

            }else{
                // No JPEG data sends the failure action without a toast.
                mIntent.setAction("camera_update_img_faild");
            }
            // Exactly one broadcast goes out per capture, success or failure.
            mContext.sendBroadcast(mIntent);
        }
    };

    /**
     * Keeps the first supported preview size that satisfies the brand rule, so the result depends
     * on the order in which the camera reports sizes.
     */
    private void initOptimalPreviewSize() {
        if (camera == null)
            return;
        // Outside the special brand the ratio is reset to 16/9; the field starts at that value and
        // nothing else changes it.
        if (!Build.BRAND.equals("xiaomi")) {
            rotate = 1.7777778f;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

        int screenWidth = AppUtils.getScreenWidth(mContext);
        int screenHeigh = AppUtils.getScreenHeight(mContext);
        int j = 0;

        for (int i = 0; i < sizes.size(); i++) {
            float mrotate = (float) sizes.get(i).width / (float) sizes.get(i).height;
            boolean isequal = rotate == mrotate;
            Log.e("bilang", "预览比例---  " + mrotate+"----"+isequal);
            if (Build.BRAND.equals("xiaomi")) {
                // For that brand a size needs width at least the screen height and height exactly
                // the screen width, with no ratio test; on a 1080x2160 screen, 2160x1080 qualifies
                // but 1920x1080 does not.
                if (sizes.get(i).width >= screenHeigh && sizes.get(i).height == screenWidth) {
                    j = i;
                    Log.e("bilang", "预览比例111111---  " + mrotate);
                    break;
                }
            } else {
                // Elsewhere a size needs height at least the screen width and an exact 16/9 ratio;
                // on a 1080-wide screen the list 1280x720, 1920x1080 skips the first and picks the
                // second.
                if (sizes.get(i).height >= screenWidth && isequal) {
                    j = i;
                    Log.e("bilang", "预览比例222222---  " + mrotate);
                    break;
                }
            }
        }
        // These two loops only log the supported preview and picture sizes.
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            Log.i("previewSize", "previewSize---  " + size.width + " --x-- " + size.height);
        }
        List<Camera.Size> sizes2 = parameters.getSupportedPictureSizes();
        for (int i = 0; i < sizes2.size(); i++) {
            Camera.Size size = sizes2.get(i);
            Log.i("previewSize", "previewPicture---  " + size.width + " x " + size.height);
        }
        // j stays 0 when no size matched, so the first listed size is used.
        previewSize = sizes.get(j);
        Log.e("bilang", "previewSize==" + previewSize.toString() + "---第几个" + j);
    }

    /**
     * Same search over picture sizes; the special brand accepts any size with width at least the
     * screen height and a ratio at or above 16/9, such as 4000x1800 (about 2.22) but not
     * 4000x3000.
     */
    private void initOptimalPictureSize() {
        if (camera == null)
            return;
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();

        int screenWidth = AppUtils.getScreenWidth(mContext);
        int screenHeigh = AppUtils.getScreenHeight(mContext);
        int j = 0;
        for (int i = 0; i < sizes.size(); i++) {
            float mrotate = (float) sizes.get(i).width / (float) sizes.get(i).height;
            boolean isequal = (rotate == mrotate);
            Log.e("bilang", "预览图的比例------" + mrotate);
            if (Build.BRAND.equals("xiaomi")) {
                if (sizes.get(i).width >= screenHeigh && rotate <= mrotate) {
                    j = i;
                    break;
                }
            } else {
                if (sizes.get(i).height >= screenWidth && isequal) {
                    j = i;
                    break;
                }
            }


        }
        pictureSize = sizes.get(j);
        Log.e("bilang", "pictureSize==" + pictureSize.toString() + "---第几个" + j);
    }

    /**
     * Returns the id of the first front-facing camera, or -1 when there is none; one CameraInfo is
     * reused for every lookup.
     */
    public int isFront() {
        int currentIndex = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int k = 0; k < cameraCount; k++) {
            Camera.getCameraInfo(k, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                currentIndex = k;
                break;
            }
        }
        return currentIndex;
    }

    /**
     * Same scan for the first back-facing camera; -1 means the device reports none.
     */
    public int isBack() {
        int currentIndex = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int k = 0; k < cameraCount; k++) {
            Camera.getCameraInfo(k, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                currentIndex = k;
                break;
            }
        }
        return currentIndex;
    }
}
