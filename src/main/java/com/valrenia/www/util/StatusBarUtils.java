/*
 * Sets the status bar background colour and turns its icons dark for screens with light bars. The
 * colour needs API 21 and is skipped on older versions. Light mode first applies the vendor flag
 * that DeviceUtil detects, through reflection on classes and fields that exist only on those
 * systems, then also sets the standard flag on API 23 and later. Reflection failures are printed
 * and ignored, so a missing field leaves the icons unchanged without stopping the screen.
 */
package com.valrenia.www.util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Status bar colour and dark-icon ("light") mode, called from the screens' onCreate.
 */
public class StatusBarUtils {

    /**
     * @param colorId a colour resource id, e.g. R.color.my_header_desc
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The colour has no effect while the bar is translucent, and the window only paints
            // the bar background with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, so both flags come before
            // the colour.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
        }
    }

    /**
     * Dark status bar icons for a light status bar. MIUI and Flyme have their own window flags;
     * Android 6.0 and later use SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (newer MIUI needs both).
     */
    public static void StatusBarLightMode(Activity activity) {
        Window window = activity.getWindow();
        if (DeviceUtil.isMIUI()) {
            setMIUIStatusBarDarkIcon(window);
        } else if (DeviceUtil.isFlyme()) {
            setFlymeStatusBarDarkIcon(window);
        }
        // Not an else branch: on API 23 and later the standard flag is added even after a vendor
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // OR keeps the visibility flags already set on the decor view.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private static void setMIUIStatusBarDarkIcon(Window window) {
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // Passing the flag as both value and mask turns on just that bit.
            extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setFlymeStatusBarDarkIcon(Window window) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, value | bit);
            // Only the copied attributes were changed; setAttributes applies them to the window.
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
