/*
 * Builds the rows of a text wheel. getItem and getEmptyItem both go through obtainTextView, which
 * reuses a TextView passed back as a convert view or creates a styled one, and then set the
 * subclass's text or an empty string. It also keeps the list of data set observers that WheelView
 * registers.
 */
package com.valrenia.www.customerview.wheelwidget.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the text wheel adapters: each item is a centred single-line TextView showing
 * getItemText(index); empty rows are blank TextViews of the same size.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int TEXT_SIZE_SP = 16;
    private static final int PADDING_DP = 8;

    protected Context context;
    private List<DataSetObserver> datasetObservers;

    protected AbstractWheelAdapter(Context context) {
        this.context = context;
    }

    /**
     * @return the text shown for the item at index
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index out of range gives null, which WheelView skips instead of adding a row.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView textView = obtainTextView(convertView);
        CharSequence text = getItemText(index);
        // A null text from the subclass shows as an empty row.
        textView.setText(text == null ? "" : text);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = obtainTextView(convertView);
        textView.setText("");
        return textView;
    }

    private TextView obtainTextView(View convertView) {
        // A reused view keeps the styling it was created with, so only its text needs setting.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextColor(TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        // Converts dip to pixels, rounded to the nearest pixel, e.g. 8 × 2.75 + 0.5 = 22.5, which
        // truncates to 22.
        int padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list is created on the first registration; unregistering before that does nothing.
        if (datasetObservers == null) {
            datasetObservers = new ArrayList<>();
        }
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }
}
