/*
 * Takes a photo with the device camera and passes its file path to the rest of the app, sometimes
 * after a square crop. onCreate starts the capture intent, with a timestamped file under
 * SAVED_IMAGE_DIR_PATH as its output. onActivityResult then reports either that file or, for a
 * crop result, the fixed temp file outfile. A report is a PhotoEvent posted on the default
 * EventBus, after which the activity finishes itself. A receiver registered in onStart handles
 * update_image broadcasts: depending on the fromWhere and fromNew extras, it sends the given path
 * to crop or reports it directly.
 */
package com.valrenia.www.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.CameraController;
import com.valrenia.www.util.FileUtils;
import com.valrenia.www.util.ToastUtil;
import com.valrenia.www.photo.PhotoEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity extends CheckLoginActivity {
    /**
     * Only dismissed here: the receiver's timers, toNext and onBackPressed each check it for null
     * before use.
     */
    private ProgressDialog encodeDialog;
    /**
     * Request code of the capture started in onCreate; onActivityResult uses it to tell the camera
     * result apart from the crop result (PHOTO_REQUEST_CUTS).
     */
    public static final int CAMERA_REQUEST_CODE = 3;
    public static final int PHOTO_REQUEST_CUTS = 13;
    /**
     * The picture that gets reported after capture. It starts as cameraPath and is switched to the
     * media store copy on SMARTISAN devices; the delayed task reads it 300 ms later.
     */
    File file;
    /**
     * Output path handed to the camera, set once in onCreate; onActivityResult rebuilds file from
     * it, so it must still hold the path of the capture that is returning.
     */
    String cameraPath;
    /**
     * Broadcast actions: FINISH_CURRENT closes this screen and update_image carries an image_path
     * extra to route onward; these two are the actions in the filter built in onStart.
     */
    public static final String FINISH_CURRENT = "finish_current", update_image = "camera_update_img",
            update_image_faild = "camera_update_img_faild";
    /**
     * fromWhere and fromNew are overwritten from the starting intent, with null when an extra is
     * absent; the receiver uses them to choose between cropping and reporting directly.
     */
    private String fromWhere = "";
    private String videoPath = "";
    private String fromNew="";
    /**
     * Fixed crop output in the app's external cache dir; every crop writes to the same temp.jpg,
     * so a new crop replaces the previous one.
     */
    private File outfile=new File(FileUtils.getExternalCacheDir(BaseApplication.getInstance()),"temp.jpg");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        fromWhere = intent.getStringExtra("fromWhere");
        videoPath = intent.getStringExtra("videoPath");
        fromNew=intent.getStringExtra("fromNew");
        // Without mounted external storage no capture starts and only a toast shows; the layout is
        // still set afterwards.
        if (Environment.getExternalStorageState().equals(

                Environment.MEDIA_MOUNTED)) {
            // The name is the current time in milliseconds plus ".png", so each capture gets its
            // own file; the same name is reused as title and description for the media store
            // insert.
            fileName = System.currentTimeMillis() + ".png";
            cameraPath = SAVED_IMAGE_DIR_PATH + fileName;
            Intent intentFromCapture = new Intent();
            intentFromCapture.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // Prefers an installed camera app found by label, falling back to the stock camera
                // package on null. The package is pinned only if it has a launch intent;
                // otherwise, or after an exception, any capture handler may answer.
                String appInfos = getCameraPhoneAppInfos(CameraActivity.this);
                if (appInfos == null) {
                    appInfos = "com.android.camera";
                }
                Intent captrueIntent = activity
                        .getPackageManager().getLaunchIntentForPackage(
                                appInfos);
                if (captrueIntent != null) {
                    intentFromCapture.setPackage(appInfos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The camera writes into DCIM/Camera, so the folder is created first if it is missing.
            File PathDir = new File(SAVED_IMAGE_DIR_PATH);
            if (!PathDir.exists()) {
                PathDir.mkdirs();
            }
            // Since Android 7 a file: URI may not leave the app; the camera writes through the
            // app's FileProvider and is granted write access to that URI.
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getPackageName() + ".camarefileprovider", new File(cameraPath)));
            intentFromCapture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The result returns to onActivityResult under CAMERA_REQUEST_CODE.
            startActivityForResult(intentFromCapture,
                    CAMERA_REQUEST_CODE);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
                    Toast.LENGTH_LONG).show();
        }
        setContentView(R.layout.activity_camera_layout);
    }

    /**
     * 读取拍照应用的默认应用信息
     */
    @SuppressWarnings("rawtypes")
    public String getCameraPhoneAppInfos(Activity activity) {
        // Scans every installed package and keeps one whose label matches; a matching system app
        // wins at once through break, otherwise the last matching non-system app is kept.
        try {
            final PackageManager pm = activity.getPackageManager();
            String packageName = "";
            // 获取手机内所有应用
            List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
            for (int i = 0; i < packageInfoList.size(); i++) {
                // An exception while reading one package skips only that package; the scan goes
                // on.
                try {
                    PackageInfo app = packageInfoList.get(i);
                    String names = "相机,照相机,照相,拍照,摄像,Camera,camera";
                    String applicationName = (String) app.applicationInfo
                            .loadLabel(activity.getPackageManager()).toString();
                    // The test is a substring check against the fixed list, so a label matches
                    // only if it appears inside that list: "Camera" matches, "Camera Pro" does
                    // not.
                    if (names.contains(applicationName)) {
                        // 找到系统相机时直接使用
                        if ((ApplicationInfo.FLAG_SYSTEM & app.applicationInfo.flags) != 0) {
                            packageName = app.packageName;
                            break;
                        }
                        packageName = app.packageName;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (packageName != null) {
                return packageName;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any failure of the whole scan yields null, which onCreate replaces with the default
            // package.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Set in onCreate and used as title and description when the photo is inserted into the media
     * store.
     */
    String fileName;
    @Override
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, from either request, finishes the activity with nothing
        // reported.
        if (RESULT_OK == resultCode) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                file = new File(cameraPath);
                Log.e("path=", cameraPath + "--");
                // SMARTISAN 机型：把照片插入媒体库，并改用媒体库中的路径
                if (!TextUtils.isEmpty(Build.BRAND)
                        && Build.BRAND.equals("SMARTISAN")) {
                    try {
                        Uri u = Uri.parse(MediaStore.Images.Media.insertImage(
                                getContentResolver(), cameraPath, fileName,
                                fileName));
                        String filePath = AppUtils.getFilePathFromContentUri(u,
                                getContentResolver());
                        // The original is deleted and file switched to the media store copy only
                        // when both paths are known, differ and the original exists; if delete
                        // fails, file keeps pointing at the original.
                        if (!TextUtils.isEmpty(cameraPath)
                                && !TextUtils.isEmpty(filePath)
                                && !cameraPath.equals(filePath)
                                && file != null && file.exists()) {
                            if (file.delete()) {
                                file = new File(filePath);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Asks the media scanner to index whichever file is now current, so galleries can
                // list it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + file.getAbsolutePath())));


                // A broadcast with no extras; only its action tells listeners to reload.
                Intent intent = new Intent();
                intent.setAction("RELOADPHOTO");
                sendBroadcast(intent);
                String brand = Build.BRAND;
                // The task runs on the Timer's own thread 300 ms later and reads file then, so the
                // posted path already reflects the SMARTISAN swap above.
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        finish();
                        PhotoEvent photoEvent = new PhotoEvent();
                        photoEvent.imagePath = file.getAbsolutePath();
                        EventBus.getDefault().post(photoEvent);
                    }
                }, 300);

            }else{
                try {
                    // Crop result: reported only if the crop wrote a readable outfile; otherwise
                    // the activity stays open and nothing is posted.
                    if(requestCode==PHOTO_REQUEST_CUTS){
                        if(outfile.exists()&&outfile.canRead()){
                            finish();
                            PhotoEvent photoEvent = new PhotoEvent();
                            photoEvent.imagePath = outfile.getAbsolutePath();
                            EventBus.getDefault().post(photoEvent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            finish();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only on Newman devices is the shared CameraController's camera and preview stopped when
        // the screen starts; onDestroy stops it for every brand.
        if (Build.BRAND.equals("Newman")) {
            CameraController.getInstance(CameraActivity.this)
                    .stopCameraAndPreView();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FINISH_CURRENT);
        intentFilter.addAction(update_image);
        registerReceiver(updateReceiver, intentFilter);
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            // A null image_path shows a failure toast; otherwise the path is routed by the fromNew
            // and fromWhere extras.
            if (intent.getAction().equals(update_image)) {
                final String path = intent.getStringExtra("image_path");
                if (path != null) {
                    // With both extras unset the path goes to the crop, and the cropped file is
                    // reported later from onActivityResult under PHOTO_REQUEST_CUTS.
                    if(AppUtils.isStringEmpty(fromNew)&&AppUtils.isStringEmpty(fromWhere)) {
                        toNext(path);
                    }else{
                        // The null guard is needed because getStringExtra returns null when the
                        // extra was not passed. For SelectSelfPhotoActivity the activity finishes
                        // before the event is posted; the other branch broadcasts RELOADPHOTO and
                        // posts before finishing.
                        if (fromWhere != null && fromWhere.equals("SelectSelfPhotoActivity")) {
                            // Runs 500 ms later on the Timer's thread.
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (encodeDialog != null) {
                                        encodeDialog.dismiss();
                                    }
                                    CameraActivity.this.finish();
                                    PhotoEvent photoEvent = new PhotoEvent();
                                    photoEvent.imagePath = path;
                                    EventBus.getDefault().post(photoEvent);
                                }
                            }, 500);
                        } else {
                            Intent intent1 = new Intent();
                            intent1.setAction("RELOADPHOTO");
                            sendBroadcast(intent1);
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (encodeDialog != null) {
                                        encodeDialog.dismiss();
                                    }
                                    PhotoEvent photoEvent = new PhotoEvent();
                                    photoEvent.imagePath = path;
                                    EventBus.getDefault().post(photoEvent);
                                    CameraActivity.this.finish();
                                }
                            }, 500);
                        }
                    }
                } else {
                    ToastUtil.showAtCenter(CameraActivity.this,
                            "图片保存失败", Toast.LENGTH_SHORT);
                }
            }
            if (intent.getAction().equals(update_image_faild)) {
                if (encodeDialog != null) {
                    encodeDialog.dismiss();
                    encodeDialog = null;
                }
            }
            // Lets another screen close this one by broadcasting FINISH_CURRENT.
            if (FINISH_CURRENT.equals(intent.getAction())) {
                CameraActivity.this.finish();
            }
        }
    };

    public void toNext(String path) {
        // An empty path means no photo is available, so a toast asks for one instead of cropping.
        if (!TextUtils.isEmpty(path)) {
            // The crop source is the given file and its destination is outfile; the dialog is
            // dismissed as soon as the crop intent starts, not when it returns.
            crop(Uri.fromFile(new File(path)),Uri.fromFile(outfile));
            if (encodeDialog != null) {
                encodeDialog.dismiss();
                encodeDialog = null;
            }
        } else {
            ToastUtil.showAtCenter(CameraActivity.this, "请先拍照",
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * 裁剪图片
     */
    private void crop(Uri uri, Uri uri1) {
        // An implicit crop action, handled by whichever installed app answers it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪框的宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 设置返回的图片数据的大小
        intent.putExtra("max_x", 1024);
        intent.putExtra("max_y", 1024);
        // JPEG matches the .jpg name of outfile.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // 设置是否使用人脸识别
        intent.putExtra("noFaceDetection", true);
        // 设置是否返回数据
        intent.putExtra("return-data", false);
        // 设置裁剪后图片的输出路径
        intent.putExtra("output", uri1);
        // With return-data false the crop is written to the output URI instead of coming back in
        // the Intent, which is why onActivityResult checks outfile on disk.
        startActivityForResult(intent, PHOTO_REQUEST_CUTS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared controller for every brand, then drops the receiver registered in
        // onStart.
        CameraController.getInstance(CameraActivity.this)
                .stopCameraAndPreView();
        unregisterReceiver(updateReceiver);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; an open dialog is dismissed after that.
        super.onBackPressed();
        if (encodeDialog != null && encodeDialog.isShowing()) {

            encodeDialog.dismiss();
        }
    }

    /**
     * Public and non-final; onCreate reads it to build cameraPath and create the folder, so any
     * change must happen before the activity starts.
     */
    public static String SAVED_IMAGE_DIR_PATH = Environment
            .getExternalStorageDirectory().getPath() + "/DCIM/Camera/";// 是摄像头拍出来的照片存储路径

}
