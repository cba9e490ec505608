package com.valrenia.www.photo;

/**
 * Posted by the preview screen when an image is selected or unselected there.
 */
public class ImageSelectEvent {
    public boolean isSelected;
    /**
     * 1-based page of the image in the preview.
     */
    public int selectIndex;
    public String imagePath;
}
