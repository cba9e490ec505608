package com.valrenia.www.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helpers used across the app: strings, numbers, dates, screen sizes, packages, clipboard,
 * notifications and images. (Also serves the calls once made on StringUtils, ScreenUtil and
 * ScreenUtils.)
 */
public class AppUtils {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String KAOLA_PACKAGE = "com.kaola";
    /** WeChat rejects a share thumbnail above 32 KB. */
    private static final int THUMB_SIZE_LIMIT = 32 * 1024;

    // ---------------------------------------------------------------- strings

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Null or only blanks.
     */
    public static boolean isStringEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * The text, or "" for null, so it can go straight into setText or a concatenation.
     */
    public static String getCorrectString(String text) {
        return text == null ? "" : text;
    }

    /**
     * Digits with an optional fractional part and sign, e.g. "19", "19.9", "-3".
     */
    public static boolean isNumeric(String text) {
        return text.matches("-?[0-9]+(\\.[0-9]+)?");
    }

    /**
     * The float in text, or 0 when text is missing or not a number.
     */
    public static float parseFloat(String text) {
        if (text == null) {
            return 0f;
        }
        try {
            return Float.valueOf(text);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Text with its "#"-marked parts highlighted and the marks removed: "a#b#c" shows "abc" with
     * "b" in the accent colour. An unmatched last "#" is dropped.
     */
    public static SpannableString getContent(Context context, String text) {
        StringBuilder plain = new StringBuilder();
        List<int[]> ranges = new ArrayList<>();
        int start = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '#') {
                if (start < 0) {
                    start = plain.length();
                } else {
                    ranges.add(new int[]{start, plain.length()});
                    start = -1;
                }
            } else {
                plain.append(c);
            }
        }
        SpannableString spannable = new SpannableString(plain.toString());
        int color = ContextCompat.getColor(context, R.color.color_item_EB4F47);
        for (int[] range : ranges) {
            spannable.setSpan(new ForegroundColorSpan(color), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Text with the characters from start (inclusive) to end (exclusive) in the accent colour.
     * Indexes outside the text throw IndexOutOfBoundsException.
     */
    public static SpannableString dealString(Context context, String text, int start, int end) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_item_EB4F47)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Request id sent beside the raw device id: the lower-case MD5 hex of the id.
     */
    public static String crypto(String text) {
        return MD5Utils.md5(text);
    }

    // ---------------------------------------------------------------- numbers

    /**
     * A whole number loses its ".0": 12.0 gives "12", 12.5 gives "12.5".
     */
    public static String doubleTrans1(double num) {
        if (num % 1.0 == 0) {
            return String.valueOf((long) num);
        }
        return String.valueOf(num);
    }

    /**
     * Same as doubleTrans1(double) for a number given as text, e.g. "12.00" gives "12".
     */
    public static String doubleTrans1(String num) {
        return doubleTrans1(Double.parseDouble(num));
    }

    /**
     * At most two decimals, without trailing zeros: "12.50" gives "12.5", "12.345" gives "12.35".
     */
    public static String doubleTrans2(String num) {
        return new BigDecimal(num).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Exactly two decimals, e.g. 3.5f gives "3.50".
     */
    public static String keep2Bit(float num) {
        return new DecimalFormat("0.00").format(num);
    }

    /**
     * A count for display: defaultText when 0 or less, the number below 10000, otherwise tens of
     * thousands with one decimal, e.g. 12345 gives "1.2万".
     */
    public static String getFormatCount(int count, String defaultText) {
        if (count <= 0) {
            return defaultText;
        }
        if (count < 10000) {
            return String.valueOf(count);
        }
        return new BigDecimal(count / 10000.0).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "万";
    }

    // ---------------------------------------------------------------- dates (epoch milliseconds)

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getDateComplete(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String YMDHMS(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** yyyy-MM-dd */
    public static String getDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** yyyy-MM-dd */
    public static String getStringDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** yyyy-MM-dd of the given moment; callers pass the current time to get today's date. */
    public static String getTodayDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    // ---------------------------------------------------------------- screen

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp to px, rounded: 10dp at density 3 gives 30.
     */
    public static int dipToPX(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dipToPX(context, dp);
    }

    /**
     * Whether the device shows an on-screen navigation bar (framework setting, overridden by the
     * qemu.hw.mainkeys system property where set).
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    /**
     * Height of the bottom navigation bar: the full display height less the height available to
     * the app.
     */
    public static int getBottomStatusHeight(Context context) {
        return getVirturalHeight(context);
    }

    /**
     * Full display height (including the navigation bar) less the usable display height, so 0
     * without an on-screen navigation bar.
     */
    public static int getVirturalHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return realSize.y - metrics.heightPixels;
    }

    public static void hideKeyBoard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Limits the field to maxLength characters and refuses spaces and line breaks.
     */
    public static void setEditTextInputSpace(EditText editText, int maxLength) {
        InputFilter noSpace = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.subSequence(start, end).toString();
                if (text.contains(" ") || text.contains("\n")) {
                    return text.replace(" ", "").replace("\n", "");
                }
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{noSpace, new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Both ends of the list pull (refresh from the top, load more from the bottom) with Chinese
     * labels, unless the caller has set a mode other than the library's default (PULL_FROM_START):
     * that mode stays.
     */
    public static void setPullToRefreshMode(PullToRefreshListView listView, Context context) {
        if (listView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开刷新");
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setReleaseLabel("松开加载更多");
    }

    // ---------------------------------------------------------------- app, packages, system

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * versionCode of the installed app.
     */
    public static int getVersionCode() {
        Context context = BaseApplication.getInstance();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Device and app description stored as the "user_agent" preference and sent as User-Agent,
     * e.g. "valrenia/1.0 (Android 14; Google Pixel 8)".
     */
    public static String getPhoneInfo(Context context) {
        return "valrenia/" + getAppVersionName(context)
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }

    public static boolean isPkgInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean iskolaInstalled(Context context) {
        return isPkgInstalled(context, KAOLA_PACKAGE);
    }

    /**
     * Opens WeChat at its start screen, or tells the user it is not installed.
     */
    public static void openWechat(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        if (intent == null) {
            ToastUtil.showAtCenter(context, "还没有安装微信客户端");
            return;
        }
        context.startActivity(intent);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the system screen with this app's notification settings.
     */
    public static void toNotificationSetting(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- clipboard

    public static void copyText(Context context, String text) {
        ClipboardUtil.setClipboard(ClipboardUtil.getInstance(context), text);
    }

    /**
     * Copies what the TextView shows at this moment and confirms with a toast.
     */
    public static void onClickCopy(TextView textView, Context context) {
        copyText(context, textView.getText().toString());
        ToastUtil.showAtCenter(context, "复制成功");
    }

    // ---------------------------------------------------------------- files and images

    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inputStream.close();
        return outStream.toByteArray();
    }

    /**
     * JPEG bytes of the bitmap for a WeChat share thumbnail: the quality is lowered in steps of
     * 10 until the data fits in 32 KB (or the quality reaches 10).
     */
    public static byte[] comBitmapOption(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        while (output.size() > THUMB_SIZE_LIMIT && quality > 10) {
            quality -= 10;
            output.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        return output.toByteArray();
    }

    /**
     * PNG bytes of the bitmap; the bitmap is recycled afterwards when needRecycle is true.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }

    /**
     * File path behind a MediaStore content uri, or null when the resolver has no row for it.
     */
    public static String getFilePathFromContentUri(Uri contentUri, ContentResolver contentResolver) {
        String filePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = contentResolver.query(contentUri, filePathColumn, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            }
            cursor.close();
        }
        return filePath;
    }

    /**
     * The app's directory for captured photos (created when missing).
     */
    public static File getCaptrueTempPath(Context context) {
        File dir = new File(FileUtils.getExternalCacheDir(context), "capture");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Saves the bitmap, turned by degree, as a JPEG in the capture directory, adds it to the
     * gallery and returns its path; "" when writing fails.
     */
    public static String saveImageToGalleryNew(Context context, int degree, Bitmap bitmap) {
        Bitmap image = bitmap;
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            image = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(getCaptrueTempPath(context), fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getAbsolutePath();
    }
}
