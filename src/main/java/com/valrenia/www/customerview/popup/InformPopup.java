package com.valrenia.www.customerview.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Holds the report (inform) panel that CheckLoginActivity builds from pop_inform. It takes the
 * focus so the "other" text field can be typed in, and a touch outside closes it.
 */
public class InformPopup extends PopupWindow {

    public InformPopup(Activity activity, View contentView, int width, int height) {
        super(contentView, width, height, true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
        // Keeps the panel above the soft keyboard while the reason is typed.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
