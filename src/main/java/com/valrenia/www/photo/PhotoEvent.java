package com.valrenia.www.photo;

/**
 * Posted when a photo has been taken or chosen; imagePath is the local file.
 */
public class PhotoEvent {
    public String imagePath;
}
