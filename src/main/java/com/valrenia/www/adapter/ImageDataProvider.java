/*
 * Keeps an ordered list of cells for the photo grid, each wrapping one HandleImageBean under a
 * long id drawn from a counter. setDataList rebuilds that list from a bean list and reuses the
 * cell, and so the id, of any bean reference it already held. The move, swap and remove methods
 * then edit only this internal list, and getItem hands its cells to the adapter.
 */
package com.valrenia.www.adapter;

import com.valrenia.www.photo.HandleImageBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PhotoListProvider over the publish screen's HandleImageBean list. It keeps its own list of
 * cells, so the caller's list is never changed here; setDataList rebuilds the cells from it and
 * keeps the id of every bean it already had.
 */
public class ImageDataProvider implements PhotoListProvider {

    /**
     * Cells in display order; an index here is the adapter position.
     */
    private final List<ImageItem> mData = new ArrayList<>();
    /**
     * Never reset, so an id from a dropped bean is not handed out again.
     */
    private long mNextId = 0;

    public ImageDataProvider(ArrayList<HandleImageBean> list) {
        setDataList(list);
    }

    public void setDataList(ArrayList<HandleImageBean> list) {
        // Snapshot of the previous cells, searched by bean identity below; a matched cell is taken
        // out so it is reused once. For example, a list holding the same bean twice gives the
        // first occurrence its old id and the second a fresh one.
        List<ImageItem> old = new ArrayList<>(mData);
        mData.clear();
        // A null list leaves the provider empty.
        if (list == null) {
            return;
        }
        for (HandleImageBean bean : list) {
            ImageItem item = null;
            for (ImageItem candidate : old) {
                if (candidate.bean == bean) {
                    item = candidate;
                    break;
                }
            }
            if (item == null) {
                item = new ImageItem(mNextId++, bean);
            } else {
                old.remove(item);
            }
            mData.add(item);
        }
    }

    public void removeItem(int position) {
        mData.remove(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public PhotoItem getItem(int index) {
        return mData.get(index);
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        // Remove, then insert: moving 0 to 2 in [A, B, C] gives [B, C, A].
        ImageItem item = mData.remove(fromPosition);
        mData.add(toPosition, item);
    }

    @Override
    public void swapItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        Collections.swap(mData, fromPosition, toPosition);
    }

    private static class ImageItem extends PhotoItem {
        private final long id;
        private final HandleImageBean bean;

        ImageItem(long id, HandleImageBean bean) {
            this.id = id;
            this.bean = bean;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public int getViewType() {
            // View type 1 for the add tile, 0 for a picked image.
            return bean.getCurrentType() == HandleImageBean.ImageType.ADD_IMAGE ? 1 : 0;
        }

        @Override
        public HandleImageBean.ImageType getImageType() {
            return bean.getCurrentType();
        }

        @Override
        public String getImagePath() {
            return bean.getFilePath();
        }
    }
}
