/*
 * Backs a draggable photo grid, each cell a square one third of the usable screen width. Items
 * come from a PhotoListProvider, which supplies ids, view types, paths and the move or swap
 * operations. A COMMON_IMAGE item shows a photo with a delete button, and an ADD_IMAGE item shows
 * a tile that asks OnAddImageListener for a new image. The drag callbacks from the draggable-item
 * library keep the add tile out of every drag. Either they refuse to start or drop a drag
 * involving it, or they cap the draggable range before it. mItemMoveMode decides whether a drop
 * moves an item or swaps it.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.customerview.countdownview.DensityUtils;
import com.valrenia.www.photo.HandleImageBean;
import com.valrenia.www.util.AppUtils;

public class PhotoClipAdapter extends RecyclerView.Adapter<PhotoClipAdapter.PhotoViewHolder> implements com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter<PhotoClipAdapter.PhotoViewHolder> {

    private static final String TAG = "MyDraggableItemAdapter";
    private PhotoListProvider mProvider;
    private OnAddImageListener onAddNewImage;
    /**
     * Mode 0 inserts the dragged item at the drop position; any other value swaps the two items.
     */
    private int mItemMoveMode = 0;
    private final Context mContext;
    private final com.nostra13.universalimageloader.core.DisplayImageOptions defaultImageOptions;
    private int mWidth; // (屏幕宽度 - 14dp) 的三分之一
    OnItemDeleteListener onItemDeleteListener;
    public PhotoClipAdapter(Context context, PhotoListProvider provider) {
        mContext = context;
        mProvider = provider;
        defaultImageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.ic_photo_loading).showImageOnFail(R.mipmap.ic_photo_loading)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).showImageForEmptyUri(R.mipmap.ic_photo_loading).build();

        // Integer division gives the cell side in pixels. For example, a 1080 px screen where 14dp
        // is 42 px gives (1080 - 42) / 3 = 346.
        mWidth = (AppUtils.getScreenWidth(context) - DensityUtils.getInstance(BaseApplication.getInstance()).dip2px(14.0F)) / 3;
        // Ids come from each PhotoItem's getId, not from its position, so the RecyclerView can
        // follow an item as it moves during drags.
        setHasStableIds(true);
    }


    public PhotoClipAdapter setOnAddNewImage(OnAddImageListener onAddNewImage) {
        this.onAddNewImage = onAddNewImage;
        return this;
    }

    public void setItemMoveMode(int itemMoveMode) {
        mItemMoveMode = itemMoveMode;
    }

    @Override
    public long getItemId(int position) {
        return mProvider.getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return mProvider.getItem(position).getViewType();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_clip, parent, false);
        // Fixed width and height of mWidth make every cell square, whatever size the layout file
        // declares.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(mWidth, mWidth);
        v.setLayoutParams(layoutParams);
        return new PhotoViewHolder(v);
    }

    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        PhotoListProvider.PhotoItem item = mProvider.getItem(position);
        if (item.getImageType() == HandleImageBean.ImageType.COMMON_IMAGE) {
            // The delete button reports the holder's current adapter position, read through this tag.
            holder.ivImageDelete.setTag(holder);
            holder.ivImageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = ((PhotoViewHolder) v.getTag()).getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION && onItemDeleteListener != null) {
                        onItemDeleteListener.onDelete(index);
                    }
                }
            });
            String path = item.getImagePath();
            holder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);//设置图片的缩放方式
            if (path.contains("http")) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path, holder.itemImg, defaultImageOptions);
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + path, holder.itemImg, defaultImageOptions);
            }
            holder.ivImageDelete.setVisibility(View.VISIBLE);
            // Only the photo at position 0 shows the header label. A rebind after a move updates
            // which cell carries it.
            if (position==0){
                holder.tvHeader.setVisibility(View.VISIBLE);
            }else {
                holder.tvHeader.setVisibility(View.GONE);
            }
            // The photo itself is not clickable; only its delete button reacts.
            holder.itemImg.setClickable(false);
        } else {
            // The add tile re-enables clicking, because a recycled holder may have come from a
            // photo cell that disabled it.
            holder.itemImg.setClickable(true);
            holder.itemImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAddNewImage != null) {
                        onAddNewImage.addImage();
                    }
                }
            });
            holder.itemImg.setScaleType(ImageView.ScaleType.FIT_CENTER);//设置图片的缩放方式
            holder.itemImg.setImageResource(R.mipmap.add_picture);
            holder.ivImageDelete.setVisibility(View.GONE);
            holder.tvHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mProvider.getCount();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");
        // A drop onto its own position does nothing.
        if (fromPosition == toPosition) {
            return;
        }
        if (mItemMoveMode == 0) {
            //添加图片的位置不参与移动
            if (mProvider.getItem(fromPosition).getImageType() == HandleImageBean.ImageType.ADD_IMAGE
                    || mProvider.getItem(toPosition).getImageType() == HandleImageBean.ImageType.ADD_IMAGE) {
                return;
            }
            mProvider.moveItem(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        } else {
            // A swap changes two positions at once, so the whole list is redrawn rather than a
            // single move being notified.
            mProvider.swapItem(fromPosition, toPosition);
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCheckCanStartDrag(PhotoViewHolder holder, int position, int x, int y) {
        // The add tile cannot be picked up; every other item can.
        return mProvider.getItem(position).getImageType() != HandleImageBean.ImageType.ADD_IMAGE;
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange onGetItemDraggableRange(PhotoViewHolder holder, int position) {
        // The range ends at the last index. For example, 4 photos plus the add tile give 5 items:
        // sum starts at 4 and drops to 3, so drags stay within 0..3.
        int sum = mProvider.getCount() - 1;
        //如果发现最后一个是添加图片，则最大放置应该减去1
        if (mProvider.getItem(sum).getImageType() == HandleImageBean.ImageType.ADD_IMAGE) {
            sum--;
        }
        return new com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange(0, sum);
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Only the dragged item is checked; the range above already keeps drops off the trailing
        // add tile.
        return mProvider.getItem(draggingPosition).getImageType() != HandleImageBean.ImageType.ADD_IMAGE;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }


    /**
     * Holds the photo, its delete button and the header label shown only on the first cell.
     */
    public static class PhotoViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder {
        public ImageView itemImg;
        public ImageView ivImageDelete;
        public TextView tvHeader;
        public PhotoViewHolder(View view) {
            super(view);
            itemImg = (ImageView) view.findViewById(R.id.imageview_photo);
            ivImageDelete = (ImageView) view.findViewById(R.id.ivTagDelete);
            tvHeader = (TextView)view.findViewById(R.id.first_header);
        }
    }

    public interface OnAddImageListener {
        void addImage();
    }

    public interface OnItemDeleteListener {
        void onDelete(int index);
    }
}
