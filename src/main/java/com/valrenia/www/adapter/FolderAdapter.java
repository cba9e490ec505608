/*
 * Shows image-picker folders as list rows: a check icon that follows the folder's selected flag, a
 * label built from the folder name and photo count, and the folder's first photo as a thumbnail.
 * Rows are recycled through a FolderViewHolder stored in the view's tag. Thumbnails come from the
 * Universal Image Loader singleton, which must be initialised before any row is drawn.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.photo.ImageFolder;

import java.util.List;

public class FolderAdapter extends BaseAdapter {
    private List<ImageFolder> mDatas;
    private Context mContext;

    public FolderAdapter(Context mContext, List<ImageFolder> folderList) {
        this.mDatas = folderList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FolderViewHolder holder = null;
        View view = null;
        // A new row is inflated only when there is no view to recycle; otherwise the cached holder
        // is reused.
        if (convertView == null) {
            holder = new FolderViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_floder_layout, null, false);
            holder.photoIV = (ImageView) view.findViewById(R.id.imageview_floder_img);
            holder.floderNameTV = (TextView) view.findViewById(R.id.textview_floder_name);
            holder.selectIV = (ImageView) view.findViewById(R.id.imageview_floder_select);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FolderViewHolder) view.getTag();
        }
        ImageFolder folder = mDatas.get(position);
        // Both branches set a background, so a recycled row never keeps the previous folder's
        // check state.
        if (folder.isSelected()) {
            holder.selectIV.setBackgroundResource(R.mipmap.icon_picker_choose_pressed);
        } else {
            holder.selectIV.setBackgroundResource(R.mipmap.iv_choose_no);
        }
        // Fills the folder_image_num string resource with the folder name and photo count; a
        // folder holding 12 photos passes 12.
        holder.floderNameTV.setText(mContext.getString(R.string.folder_image_num, folder.getName(), folder.getPhotoList().size()));
        if (folder.getPhotoList().size() > 0) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + folder.getPhotoList().get(0).getPath(), holder.photoIV);
        }
        return view;
    }

    private class FolderViewHolder {
        private ImageView photoIV;
        private TextView floderNameTV;
        private ImageView selectIV;
    }
}
