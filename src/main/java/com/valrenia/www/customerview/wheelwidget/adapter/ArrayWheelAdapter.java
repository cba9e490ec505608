/*
 * Exposes a fixed array as wheel items. The count is the array length, and each item's text is the
 * element itself when it is a CharSequence, otherwise its toString result.
 */
package com.valrenia.www.customerview.wheelwidget.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {

    // items
    private T items[];

    /**
     * Constructor
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        // An index outside 0..length-1 gives null rather than throwing.
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
