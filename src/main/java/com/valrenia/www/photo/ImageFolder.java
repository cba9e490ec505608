package com.valrenia.www.photo;

import java.util.List;

/**
 * A local album: a directory of photos (or the "相机胶卷" collection of all of them) in the picker.
 */
public class ImageFolder {

    private String name;
    private String dirPath;
    private List<PhotoItem> photoList;
    private boolean isSelected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public List<PhotoItem> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<PhotoItem> photoList) {
        this.photoList = photoList;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
