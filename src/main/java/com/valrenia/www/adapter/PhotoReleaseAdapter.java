/*
 * Shows a grid of square photo cells for picking pictures, with a camera cell at position 0 and
 * each PhotoItem after it, shifted by one. setDataList supplies the photos, setSelectedPhotoList
 * the paths to mark as selected, and the listener setters receive camera taps, previews and
 * check-box taps; the adapter only draws and forwards these events and does not change the
 * selection itself. An empty or null photo list gives no cells at all, the camera cell included.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.customerview.countdownview.DensityUtils;
import com.valrenia.www.photo.PhotoItem;
import com.valrenia.www.util.AppUtils;

import java.util.List;

public class PhotoReleaseAdapter extends RecyclerView.Adapter {
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO = 1;
    /**
     * Side length of each square cell in pixels, fixed when the adapter is built.
     */
    private int mWidth;
    private List<PhotoItem> mDatas;
    private Context mContext;
    private List<String> selectedPhotoList;

    OnShowCameraListener onShowCameraListener;
    OnPreviewImageListener onPreviewImage;
    OnPictureCheckedListener pictureCheckedListener;

    public PhotoReleaseAdapter(Context context) {
        mContext = context;
        // four square cells per row
        mWidth = (AppUtils.getScreenWidth(context) - DensityUtils.getInstance(context).dip2px(6.0F)) / 4;
    }

    public void setDataList(List<PhotoItem> photoItemList) {
        mDatas = photoItemList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The first cell opens the camera and the photos follow it; onCreateViewHolder ignores the
        // view type it receives, both kinds use the same cell.
        return position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating without a parent drops the layout's own size, so the cell gets explicit mWidth
        // by mWidth params next to make it square.
        final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_photo_release, null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(mWidth, mWidth));
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
        final ImageView photoImageView = photoViewHolder.getPhotoImageView();
        if (getItemViewType(position) == TYPE_CAMERA) {
            photoImageView.setImageResource(android.R.drawable.ic_menu_camera);
            // The camera cell hides the check box and handles only a camera tap; photo cells set
            // the box visible again below, since every holder uses the same layout.
            photoViewHolder.getSelectView().setVisibility(View.GONE);
            photoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onShowCameraListener != null) {
                        onShowCameraListener.showCamera();
                    }
                }
            });
            return;
        }
        photoViewHolder.getSelectView().setVisibility(View.VISIBLE);
        // Reached only when getItemCount is positive, which it never is for a null or empty
        // mDatas. The photos come after the camera cell.
        final PhotoItem photoItem = mDatas.get(position - 1);
        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPreviewImage!=null) {
                    // Passes the index into mDatas, which is one less than the adapter position.
                    onPreviewImage.onPreview(v,position - 1);

                }
            }
        });

        String path = photoItem.getPath();
        ImageLoader.getInstance().displayImage("file://" + path, photoImageView, BaseApplication.getInstance().getDisplayDefaultImageViewN());

        final CheckBox selectView = photoViewHolder.getSelectView();
        // A path counts as selected only if it is in selectedPhotoList; a null or empty list
        // leaves every cell unselected.
        if (AppUtils.isEmpty(selectedPhotoList) || !selectedPhotoList.contains(path)) {
            selectView.setSelected(false);
        } else {
            selectView.setSelected(true);
        }
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                if (pictureCheckedListener != null) {
                    // Unlike onPreview this passes the adapter position, together with the box and
                    // the photo's path.
                    pictureCheckedListener.onChecked(position, checkBox, photoItem.getPath());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Adds one for the camera cell, so three photos give four items.
        return AppUtils.isEmpty(mDatas) ? 0 : mDatas.size() + 1;
    }

    /**
     * Looks up the image and the check box once for each created cell.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoImageView;
        private CheckBox selectView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoImageView = (ImageView) itemView.findViewById(R.id.imageview_photo);
            selectView = (CheckBox) itemView.findViewById(R.id.checkmark);
        }

        public ImageView getPhotoImageView() {
            return photoImageView;
        }

        public CheckBox getSelectView() {
            return selectView;
        }
    }

    public interface OnShowCameraListener {
        void showCamera();
    }

    public interface OnPreviewImageListener {
        void onPreview(View view, int position);
    }


    public interface OnPictureCheckedListener {

        void onChecked(int position, CheckBox checkView, String path);
    }

    public void setOnShowCameraListener(OnShowCameraListener listener) {
        onShowCameraListener = listener;
    }

    /**
     * Keeps the caller's list without refreshing; cells show changes to it only on their next
     * bind, so the caller has to trigger a redraw.
     */
    public PhotoReleaseAdapter setSelectedPhotoList(List<String> selectedPhotoList) {
        this.selectedPhotoList = selectedPhotoList;
        return this;
    }


    /**
     * Returns the adapter so that the setters can be chained.
     */
    public PhotoReleaseAdapter setOnPreviewImage(OnPreviewImageListener onPreviewImage) {
        this.onPreviewImage = onPreviewImage;
        return this;
    }

    public PhotoReleaseAdapter setOnPictureCheckedListener(OnPictureCheckedListener pictureCheckedListener) {
        this.pictureCheckedListener = pictureCheckedListener;
        return this;
    }
}
