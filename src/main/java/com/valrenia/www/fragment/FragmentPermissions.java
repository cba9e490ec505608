/*
 * Runs three fragment actions behind runtime permission checks: each ...WithCheck method calls its
 * action at once when every listed permission is already held, and otherwise requests them under a
 * request code of its own. The host fragment has to pass its permission result into
 * onRequestPermissionsResult, which uses that code to run the action after a grant or to report
 * the denial.
 */
package com.valrenia.www.fragment;

import permissions.dispatcher.PermissionUtils;

final class FragmentPermissions {
    /**
     * Codes 5, 6 and 7 tell the three requests apart in onRequestPermissionsResult, so each must
     * stay unique among the host's permission requests.
     */
    private static final int REQUEST_GOTOALIFEEDBACK = 5;
    private static final String[] PERMISSION_GOTOALIFEEDBACK = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    private static final int REQUEST_SHOWCAMERA = 6;
    private static final String[] PERMISSION_SHOWCAMERA = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private static final int REQUEST_ASKCAMERA = 7;
    private static final String[] PERMISSION_ASKCAMERA = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private FragmentPermissions() {
    }

    static void gotoAliFeedBackWithCheck(PermissionHostFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), PERMISSION_GOTOALIFEEDBACK)) {
            fragment.gotoAliFeedBack();
        } else {
            fragment.requestPermissions(PERMISSION_GOTOALIFEEDBACK, REQUEST_GOTOALIFEEDBACK);
        }
    }

    static void showCameraWithCheck(PermissionHostFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), PERMISSION_SHOWCAMERA)) {
            fragment.showCamera();
        } else {
            fragment.requestPermissions(PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
        }
    }

    static void askCameraWithCheck(PermissionHostFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), PERMISSION_ASKCAMERA)) {
            fragment.askCamera();
        } else {
            fragment.requestPermissions(PERMISSION_ASKCAMERA, REQUEST_ASKCAMERA);
        }
    }

    /**
     * A request code outside the three cases matches no case and does nothing.
     */
    static void onRequestPermissionsResult(PermissionHostFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GOTOALIFEEDBACK:
                // verifyPermissions is true only when every entry in grantResults is granted; a
                // denied feedback request has no callback and simply ends.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.gotoAliFeedBack();
                    return;
                }
                break;
            // After a denial, a false rationale check is read as the user having chosen not to be
            // asked again, so onCameraNeverAskAgain runs instead of onCameraDenied; both camera
            // requests share these two callbacks.
            case REQUEST_SHOWCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.showCamera();
                    return;
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_SHOWCAMERA)) {
                    fragment.onCameraNeverAskAgain();
                    return;
                } else {
                    fragment.onCameraDenied();
                    return;
                }
            case REQUEST_ASKCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.askCamera();
                    return;
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_ASKCAMERA)) {
                    fragment.onCameraNeverAskAgain();
                    return;
                } else {
                    fragment.onCameraDenied();
                    return;
                }
        }
    }
}
