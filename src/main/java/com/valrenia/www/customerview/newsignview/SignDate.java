/*
 * Draws one month as a grid: a header row of week day names, then each day under its week day,
 * with any day in the signed list drawn on a filled circle. setData copies the signed days and
 * recomputes the first week day and the month length through setMonth. It then asks for a new
 * layout, because the number of rows, and so the measured height, depends on both. The constructor
 * starts on the current month with no signed days.
 */
package com.valrenia.www.customerview.newsignview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month calendar of sign-ins: a row of week day names (Sunday first) and then the days of the
 * month in a 7-column grid. Signed days are drawn in white on a red disc.
 */
public class SignDate extends View {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_WEEK = 0xFF999999;
    private static final int COLOR_SIGNED = 0xFFFF3D3D;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final List<Integer> signedDays = new ArrayList<>();
    private int firstWeekDay;   // 0 = Sunday
    private int daysInMonth;

    public SignDate(Context context) {
        this(context, null);
    }

    public SignDate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignDate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        circlePaint.setColor(COLOR_SIGNED);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, while setMonth expects 1 for January.
        setMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    /**
     * @param signedDays days of the month (1..31) that have a sign-in
     * @param month      month of the year, 1 for January
     * @param year       four-digit year
     */
    public void setData(List<Integer> signedDays, int month, int year) {
        this.signedDays.clear();
        if (signedDays != null) {
            this.signedDays.addAll(signedDays);
        }
        // setData takes the month before the year, but setMonth takes the year first.
        setMonth(year, month);
        requestLayout();
        invalidate();
    }

    /**
     * @param month 1 for January
     */
    private void setMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the time and the other fields of the current instant, so only the date
        // set next decides the result.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so this gives 0 to 6, matching the
        // order of WEEK.
        firstWeekDay = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int getRows() {
        // Divides the used cells by seven columns and rounds up. A month starting on Saturday (6)
        // with 31 days needs (6+31+6)/7 = 6 rows, and a 28-day February starting on Sunday needs
        // 4.
        return (firstWeekDay + daysInMonth + 6) / 7;
    }

    private float getRowHeight() {
        return 40 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // One row more than the day rows, for the week name header.
        int height = (int) ((getRows() + 1) * getRowHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        float rowHeight = getRowHeight();
        float radius = Math.min(cellWidth, rowHeight) / 2f - 4 * density;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so this offset moves the baseline down from a
        // centre line by half the glyph height, which centres the text vertically.
        float baseline = -(fm.ascent + fm.descent) / 2f;

        float top = getPaddingTop();
        textPaint.setColor(COLOR_WEEK);
        for (int i = 0; i < 7; i++) {
            float cx = getPaddingLeft() + cellWidth * (i + 0.5f);
            canvas.drawText(WEEK[i], cx, top + rowHeight / 2f + baseline, textPaint);
        }

        for (int day = 1; day <= daysInMonth; day++) {
            // Cell number counted from the first grid cell: with the month starting on Wednesday
            // (3), day 5 is cell 7, so it lands in column 0 of the second day row.
            int index = firstWeekDay + day - 1;
            float cx = getPaddingLeft() + cellWidth * (index % 7 + 0.5f);
            float cy = top + rowHeight * (index / 7 + 1) + rowHeight / 2f;
            if (signedDays.contains(day)) {
                canvas.drawCircle(cx, cy, radius, circlePaint);
                // The text paint is shared, so its colour is set again for each day.
                textPaint.setColor(0xFFFFFFFF);
            } else {
                textPaint.setColor(COLOR_TEXT);
            }
            canvas.drawText(String.valueOf(day), cx, cy + baseline, textPaint);
        }
    }
}
