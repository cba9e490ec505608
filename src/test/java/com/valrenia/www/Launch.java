package com.valrenia.www;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.valrenia.www.activity.GuideActivity;
import com.valrenia.www.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the backend stand-in and the app from its launcher, follows
 * the start chain, prints the screen on top with its texts and saves target/screenshot.png.
 * -Dlink=URI launches with that link; -Drun=later takes a later run's path (the splash).
 * Not part of the test suite: its name matches none of surefire's test patterns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in: " + AppTestSupport.backend());
        boolean later = "later".equals(System.getProperty("run"));
        if (later) {
            PrefsStore.putBoolean(RuntimeEnvironment.getApplication(), "first_in", false);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String link = System.getProperty("link");
        if (link != null && link.length() > 0) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        intent.setClass(RuntimeEnvironment.getApplication(), GuideActivity.class);
        Activity top = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        if (!top.isFinishing()) {
            // First run: the agreement, then the guide pages to the last one, where lifting the finger goes on.
            System.out.println("guide: " + AppTestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
            ViewPager pager = top.findViewById(R.id.view_pager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            long now = SystemClock.uptimeMillis();
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 300, 0));
        }
        // Every screen the start chain opens, in order, until it opens no more.
        Intent next;
        AppTestSupport.settle(1000);
        while ((next = AppTestSupport.nextStarted()) != null) {
            if (next.getComponent() != null) {
                print(top);
                top = AppTestSupport.launch(next);
                AppTestSupport.settle(1500);
            }
        }
        print(top);
        System.out.println("on top: " + top.getClass().getName());
        View decor = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshot.png");
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getName()
                + " texts: " + AppTestSupport.visibleTexts(screen.getWindow().getDecorView()));
    }
}
