/*
 * Wraps the system clipboard: getInstance caches one ClipboardManager in a static field on its
 * first call, and the other two methods write and read plain text through the manager they are
 * given.
 */
package com.valrenia.www.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtil {
    static ClipboardManager clipboardManager;
    public static ClipboardManager getInstance(Context context) {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        return clipboardManager;
    }

    //把文字存入到剪切板
    public static void setClipboard(ClipboardManager clipboardManager,String str){

        try {
            // Any exception while setting the clip is swallowed, so a failed copy is silent; the
            // clip label is the fixed text Label.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", str));

        } catch (Exception e) {
        }
    }
    // 从剪切板获取文字
    public static String getClipboard(ClipboardManager clipboardManager) {
        String resultString ="";
        // Returns the first item's text, or an empty string when there is no clip, the item has no
        // text or the text is empty; the result is never null.
        ClipData clip = clipboardManager.getPrimaryClip();
        ClipData.Item item;
        if (clip != null) {
            item = clip.getItemAt(0);
            if (item != null && !TextUtils.isEmpty(item.getText())) {
                resultString = item.getText().toString();
                if (!TextUtils.isEmpty(resultString)) {
                    return resultString;
                }
            }
        }

        return "";
    }
}
