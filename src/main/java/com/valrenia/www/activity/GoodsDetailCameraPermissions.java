/*
 * Gates the detail activity's showCamera behind the two external-storage permissions.
 * showCameraWithCheck runs it at once when both are already held, and otherwise asks for them
 * under request code 0. The activity hands the answer to onRequestPermissionsResult, which picks
 * one callback.
 */
package com.valrenia.www.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class GoodsDetailCameraPermissions {
  private static final int REQUEST_SHOWCAMERA = 0;

  private static final String[] PERMISSION_SHOWCAMERA = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private GoodsDetailCameraPermissions() {
  }

  static void showCameraWithCheck(GoodsDetail2Activity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
      target.showCamera();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
    }
  }

  static void onRequestPermissionsResult(GoodsDetail2Activity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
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
}
