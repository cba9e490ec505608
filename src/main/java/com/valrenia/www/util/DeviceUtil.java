/*
 * Answers device identity questions from system properties, from reflection on Build and from the
 * model string.
 */
package com.valrenia.www.util;

import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Method;

public class DeviceUtil {
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";


    public static boolean isMIUI() {
        try {
            LogisticsAdapter logisticsAdapter = LogisticsAdapter.newInstance();
            // True when any one of the three property keys has a value; a read failure reported as
            // IOException gives false.
            if (logisticsAdapter.getProperty(KEY_MIUI_VERSION_CODE, null) == null &&
                    logisticsAdapter.getProperty(KEY_MIUI_VERSION_NAME, null) == null &&
                    logisticsAdapter.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) == null) {
                return false;
            } else {
                return true;
            }
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isFlyme() {
        try {
            // Look up Build.hasSmartBar()
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Substring match on the trimmed model, so a model of AB-100X matches AB-100; a null or empty
     * argument list gives false.
     */
    public static boolean isDevice(String... models) {
        String model = getDeviceModel();
        if (models != null && model != null) {
            for (String m : models) {
                if (model.indexOf(m) != -1)
                    return true;
            }
        }
        return false;
    }

    public static String getDeviceModel() {
        return Build.MODEL.trim();
    }
}
