/*
 * Guards two MainActivity actions with runtime permissions. Downloading an APK needs the
 * external-storage pair under code 3, and showing the camera needs a set of six under code 4. A
 * download that must wait is stored as the single static pending request, which
 * onRequestPermissionsResult either grants or drops. The camera path has no pending object and
 * calls back into the activity instead.
 */
package com.valrenia.www.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissions {
  private static final int REQUEST_DOWNLOADAPK = 3;

  /**
   * Holds at most one waiting download: a second call before the answer arrives replaces the
   * first, and the result handler always resets it to null.
   */
  private static GrantableRequest PENDING_DOWNLOADAPK;

  private static final String[] PERMISSION_DOWNLOADAPK = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private static final int REQUEST_SHOWCAMERA = 4;

  private static final String[] PERMISSION_SHOWCAMERA = new String[] {"android.permission.CAMERA", "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION"};

  private MainActivityPermissions() {
  }

  static void downLoadAPKWithCheck(MainActivity target, String url) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNLOADAPK)) {
      target.downLoadAPK(url);
    } else {
      PENDING_DOWNLOADAPK = new DownloadApkPendingRequest(target, url);
      ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADAPK, REQUEST_DOWNLOADAPK);
    }
  }

  static void showCameraWithCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
      target.showCamera();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
    }
  }

  static void onRequestPermissionsResult(MainActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOWNLOADAPK:
      // The null test covers a code 3 result arriving with no stored request. On refusal nothing
      // runs and the URL is discarded.
      if (PermissionUtils.verifyPermissions(grantResults) && PENDING_DOWNLOADAPK != null) {
        PENDING_DOWNLOADAPK.grant();
      }
      PENDING_DOWNLOADAPK = null;
      break;
      case REQUEST_SHOWCAMERA:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showCamera();
      } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
        target.onCameraNeverAskAgain();
      } else {
        target.onCameraDenied();
      }
      break;
      default:
      break;
    }
  }

  private static final class DownloadApkPendingRequest implements GrantableRequest {
    /**
     * Weak so the static field does not keep a finished activity alive; grant and proceed do
     * nothing once it has been collected.
     */
    private final WeakReference<MainActivity> weakTarget;

    private final String mDownloadUrl;

    private DownloadApkPendingRequest(MainActivity target, String mDownloadUrl) {
      this.weakTarget = new WeakReference<>(target);
      this.mDownloadUrl=mDownloadUrl;
    }

    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      // Asks again with the same code, so the answer returns through the same case in
      // onRequestPermissionsResult.
      ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADAPK, REQUEST_DOWNLOADAPK);
    }

    public void cancel() {
    }

    @Override
    public void grant() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      target.downLoadAPK(mDownloadUrl);
    }
  }
}
