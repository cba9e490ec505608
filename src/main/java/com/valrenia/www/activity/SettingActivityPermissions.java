/*
 * Lets SettingActivity download an APK only after the external-storage pair is granted, using
 * request code 1. If the permissions are missing, the URL is kept in a static pending request that
 * holds the activity weakly. When the result arrives, a full grant starts the download with that
 * URL, and any outcome clears the pending slot.
 */
package com.valrenia.www.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class SettingActivityPermissions {
  private static final int REQUEST_DOWNLOADAPKFORSETTINGACTIVITY = 1;

  private static GrantableRequest PENDING_DOWNLOADAPKFORSETTINGACTIVITY;

  private static final String[] PERMISSION_DOWNLOADAPKFORSETTINGACTIVITY = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private SettingActivityPermissions() {
  }

  static void downLoadAPKForSettingActivityWithCheck(SettingActivity target, String url) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNLOADAPKFORSETTINGACTIVITY)) {
      target.downLoadAPKForSettingActivity(url);
    } else {
      // Replaces any earlier waiting request, so only the most recent URL is downloaded after a
      // grant.
      PENDING_DOWNLOADAPKFORSETTINGACTIVITY = new SettingDownloadPendingRequest(target, url);
      ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADAPKFORSETTINGACTIVITY, REQUEST_DOWNLOADAPKFORSETTINGACTIVITY);
    }
  }

  static void onRequestPermissionsResult(SettingActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOWNLOADAPKFORSETTINGACTIVITY:
      if (PermissionUtils.verifyPermissions(grantResults) && PENDING_DOWNLOADAPKFORSETTINGACTIVITY != null) {
        PENDING_DOWNLOADAPKFORSETTINGACTIVITY.grant();
      }
      // Cleared on every outcome so the static field does not keep the request after its answer.
      PENDING_DOWNLOADAPKFORSETTINGACTIVITY = null;
      break;
      default:
      break;
    }
  }

  private static final class SettingDownloadPendingRequest implements GrantableRequest {
    private final WeakReference<SettingActivity> weakTarget;

    private final String mDownloadUrl;

    private SettingDownloadPendingRequest(SettingActivity target, String mDownloadUrl) {
      this.weakTarget = new WeakReference<>(target);
      this.mDownloadUrl=mDownloadUrl;
    }

    public void proceed() {
      SettingActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADAPKFORSETTINGACTIVITY, REQUEST_DOWNLOADAPKFORSETTINGACTIVITY);
    }

    public void cancel() {
    }

    @Override
    public void grant() {
      SettingActivity target = weakTarget.get();
      // Returns silently when the activity has been collected, so a grant that arrives after it is
      // gone starts no download.
      if (target == null) return;
      target.downLoadAPKForSettingActivity(mDownloadUrl);
    }
  }
}
