/*
 * Draws a countdown as HH:MM:SS text and refreshes it on the main-thread Handler until an end time
 * on the elapsedRealtime clock is reached. start() fixes endTime and schedules the tick Runnable.
 * Each tick recomputes the time left from the clock instead of subtracting a fixed step, so late
 * ticks do not add drift. updateShow stores the value on screen in remainTime, which onMeasure and
 * onDraw both format. Attaching and detaching the view pauses and resumes the ticks without
 * clearing the running flag.
 */
package com.valrenia.www.customerview.countdownview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

/**
 * Shows the time left as "HH:MM:SS" (hours are not folded into days) and counts it down once a
 * second. When it reaches zero it stops at 00:00:00 and calls the end listener. Text size and
 * colour come from android:textSize and android:textColor.
 */
public class CountdownView extends View {

    /**
     * Tick period in milliseconds. It is also the unit the displayed seconds are rounded up to.
     */
    private static final long INTERVAL = 1000;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bound to the main looper, so ticks and the end listener run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long endTime;       // in SystemClock.elapsedRealtime() terms
    /**
     * Last value passed to updateShow, the one that is drawn. It is not refreshed by stop(), so it
     * keeps the last shown value.
     */
    private long remainTime;
    /**
     * True only between start() with a positive value and either stop() or the end tick.
     * Reattaching uses it to decide whether to resume.
     */
    private boolean running = false;
    private OnCountdownEndListener onCountdownEndListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after stop() does nothing and does not reschedule itself.
            if (!running) {
                return;
            }
            // Worked from the clock, so a delayed tick still shows the true time left.
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                // Cleared before the listener runs, so a listener that calls start() again gets a
                // running countdown that stays running.
                running = false;
                updateShow(0);
                if (onCountdownEndListener != null) {
                    onCountdownEndListener.onEnd(CountdownView.this);
                }
                return;
            }
            updateShow(left);
            // Wakes up at the next whole second of the remaining time.
            long delay = left % INTERVAL;
            // For example, 2,300 ms left shows 00:00:03 and waits 300 ms until 2,000 ms left,
            // where 00:00:02 is shown. An exact multiple of 1,000 waits a full second.
            handler.postDelayed(this, delay == 0 ? INTERVAL : delay);
        }
    };

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics());
        int textColor = 0xFF333333;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.textSize, android.R.attr.textColor});
            textSize = a.getDimension(0, textSize);
            textColor = a.getColor(1, textColor);
            a.recycle();
        }
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Starts counting down from millis; any running countdown is replaced. A value of zero or
     * less shows 00:00:00 and does not call the end listener.
     */
    public void start(long millis) {
        // Drops any pending tick from an earlier start, so two tick chains never run at once.
        handler.removeCallbacks(tick);
        if (millis <= 0) {
            running = false;
            updateShow(0);
            return;
        }
        running = true;
        endTime = SystemClock.elapsedRealtime() + millis;
        updateShow(millis);
        long delay = millis % INTERVAL;
        // Aligns the first tick to a whole-second boundary in the same way the tick itself does.
        handler.postDelayed(tick, delay == 0 ? INTERVAL : delay);
    }

    public void stop() {
        // remainTime is left as shown, so getRemainTime() afterwards returns the last displayed
        // value, not the live one.
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * @return the milliseconds left, 0 once ended
     */
    public long getRemainTime() {
        if (running) {
            // Clamped at zero for the short span between the end time passing and the final tick
            // running.
            return Math.max(0, endTime - SystemClock.elapsedRealtime());
        }
        return remainTime;
    }

    public void setOnCountdownEndListener(OnCountdownEndListener onCountdownEndListener) {
        this.onCountdownEndListener = onCountdownEndListener;
    }

    private void updateShow(long millis) {
        long old = remainTime;
        remainTime = millis;
        // A re-measure is needed only when the text length changes, for example from "100:00:00"
        // (9 characters) to "99:59:59" (8). Otherwise a redraw is enough.
        if (getText(old).length() != getText(millis).length()) {
            requestLayout();
        }
        invalidate();
    }

    private String getText(long millis) {
        // Rounded up, so 59,400 ms left shows 00:01:00 until the minute is really over.
        long seconds = (millis + INTERVAL - 1) / INTERVAL;
        // Hours are not capped at 24. For example, 90,061,000 ms is 90,061 s and gives "25:01:01".
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds % 60);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Width of the current text plus horizontal padding. resolveSize then honours an exact or
        // at-most size from the parent.
        int width = (int) Math.ceil(textPaint.measureText(getText(remainTime))) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float x = getPaddingLeft() + contentWidth / 2f;
        // ascent is negative, so subtracting the mean of ascent and descent centres the glyphs
        // vertically rather than placing the baseline at the centre.
        float y = getPaddingTop() + contentHeight / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(getText(remainTime), x, y, textPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the tick chain that onDetachedFromWindow removed. It posts at once so the
        // display catches up with the clock.
        if (running) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops posting while the view is off screen. running stays true, so the countdown resumes
        // on reattach.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    /**
     * Called once when a started countdown reaches zero.
     */
    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }
}
