/*
 * Holds the result for one processed image: local path, uploaded URL, aspect ratio text, label
 * point coordinates, label entries, their styles and a sticker name. Its setters return this so
 * they can be chained. It moves between components as a Parcelable, so writeToParcel and the
 * Parcel constructor must handle the fields in the same order. currentType is not written, so an
 * object read back from a parcel always has COMMON_IMAGE.
 */
package com.valrenia.www.photo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍照与贴标签处理后的图片信息，使用parcel序列化
 */
public class HandleImageBean implements Parcelable {
    private ImageType currentType = ImageType.COMMON_IMAGE;
    public String width_height_ratio;//图片的长宽之比，比如1.3:2
    private String uploadedUrl;//云存储上的链接地址
    /**
     * The X and Y arrays are kept separately, and nothing here checks that their lengths match.
     */
    private float[] pointFloatX;//记名牌点x点集合
    private float[] pointFloatY;//记名牌点y点集合
    /**
     * Written with writeList, so each LabelInfo travels as a Serializable value.
     */
    private List<LabelInfo> labelInfos ;//记名牌信息
    private int[] styles;//记名牌的样式排序
    private String stickerName;//是否有解析出来贴纸的名字
    private String filePath;//图片在本地的位置

    public HandleImageBean() {
    }

    public String getWidth_height_ratio() {
        return width_height_ratio;
    }

    public ImageType getCurrentType() {
        return currentType;
    }

    public HandleImageBean setCurrentType(ImageType currentType) {
        this.currentType = currentType;
        return this;
    }

    public HandleImageBean setWidth_height_ratio(String width_height_ratio) {
        this.width_height_ratio = width_height_ratio;
        return this;
    }

    public String getUploadedUrl() {
        return uploadedUrl;
    }

    public HandleImageBean setUploadedUrl(String uploadedUrl) {
        this.uploadedUrl = uploadedUrl;
        return this;
    }

    public float[] getPointFloatX() {
        return pointFloatX;
    }

    public HandleImageBean setPointFloatX(float[] pointFloatX) {
        this.pointFloatX = pointFloatX;
        return this;
    }

    public float[] getPointFloatY() {
        return pointFloatY;
    }

    public HandleImageBean setPointFloatY(float[] pointFloatY) {
        this.pointFloatY = pointFloatY;
        return this;
    }

    public List<LabelInfo> getLabelInfos() {
        return labelInfos;
    }

    public HandleImageBean setLabelInfos(List<LabelInfo> labelInfos) {
        this.labelInfos = labelInfos;
        return this;
    }

    public int[] getStyles() {
        return styles;
    }

    public HandleImageBean setStyles(int[] styles) {
        this.styles = styles;
        return this;
    }

    public String getStickerName() {
        return stickerName;
    }

    public HandleImageBean setStickerName(String stickerName) {
        this.stickerName = stickerName;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public HandleImageBean setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is uploadedUrl, ratio, X, Y, labels, styles, sticker, path. Any change
        // must be mirrored in the Parcel constructor, or values land in the wrong fields.
        parcel.writeString(uploadedUrl);
        parcel.writeString(width_height_ratio);

        // A null array is written as a length of -1, and createFloatArray turns that back into
        // null, so null arrays survive the round trip.
        parcel.writeFloatArray(pointFloatX);
        parcel.writeFloatArray(pointFloatY);
        // A null list is written as a count of -1, so the reading side gets an empty ArrayList
        // rather than null.
        parcel.writeList(labelInfos);
        parcel.writeIntArray(styles);
        parcel.writeString(stickerName);
        parcel.writeString(filePath);

    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Parcelable.Creator<HandleImageBean> CREATOR = new Parcelable.Creator<HandleImageBean>() {

        @Override
        public HandleImageBean createFromParcel(Parcel parcel) {
            return new HandleImageBean(parcel);
        }

        @Override
        public HandleImageBean[] newArray(int i) {
            return new HandleImageBean[i];
        }

    };

    protected HandleImageBean(Parcel parcel) {
        uploadedUrl = parcel.readString();
        width_height_ratio=parcel.readString();
        pointFloatX = parcel.createFloatArray();
        pointFloatY = parcel.createFloatArray();
        // readList fills an existing list, so the list must be created before it is called.
        labelInfos = new ArrayList<LabelInfo>();
        parcel.readList(labelInfos,LabelInfo.class.getClassLoader());
        styles = parcel.createIntArray();
        stickerName=parcel.readString();
        filePath=parcel.readString();
    }

    public static enum ImageType {
        COMMON_IMAGE,
        ADD_IMAGE
    }
}
