/*
 * Asks for the camera permission alone, under request code 2, before calling the ID card
 * activity's showCamera. onRequestPermissionsResult ignores other codes. A grant calls showCamera,
 * a permanent refusal calls onCameraNeverAskAgain, and any other refusal calls onCameraDenied.
 */
package com.valrenia.www.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class IdCardAddCameraPermissions {
  private static final int REQUEST_SHOWCAMERA = 2;

  private static final String[] PERMISSION_SHOWCAMERA = new String[] {"android.permission.CAMERA"};

  private IdCardAddCameraPermissions() {
  }

  static void showCameraWithCheck(IdCardADDActivity target) {
    // When the permission is already held, no dialog appears and no result callback follows, so
    // showCamera runs synchronously here.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
      target.showCamera();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
    }
  }

  static void onRequestPermissionsResult(IdCardADDActivity target, int requestCode,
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
