package com.valrenia.www.adapter;

import com.valrenia.www.photo.HandleImageBean;

/**
 * Data behind PhotoClipAdapter: an ordered list of image cells that can be reordered by dragging.
 */
public interface PhotoListProvider {

    int getCount();

    PhotoItem getItem(int index);

    /**
     * Moves the item at fromPosition to toPosition, shifting the ones in between.
     */
    void moveItem(int fromPosition, int toPosition);

    void swapItem(int fromPosition, int toPosition);

    /**
     * One cell: a picked image, or the "add" tile.
     */
    abstract class PhotoItem {
        /**
         * Stable id for the RecyclerView; it does not change while the item moves.
         */
        public abstract long getId();

        public abstract int getViewType();

        public abstract HandleImageBean.ImageType getImageType();

        public abstract String getImagePath();
    }
}
