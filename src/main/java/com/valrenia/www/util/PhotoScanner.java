/*
 * Builds an album index of the device's JPEG and PNG images, grouped by parent directory, plus one
 * aggregate entry under the key 相机胶卷 that collects every accepted photo. getPhotos reads
 * MediaStore rows newest first and drops some rows: those in directories ending in cache or
 * containing editpic and, on HTC devices, those added within five seconds of an earlier kept row.
 * It files each remaining path under its directory's absolute path. On Xiaomi devices it then
 * appends image files from the app's capture temp directory the same way. Each PhotoItem object
 * sits in both its folder list and the aggregate list.
 */
package com.valrenia.www.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.valrenia.www.photo.ImageFolder;
import com.valrenia.www.photo.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描本地图片并按目录分组，"相机胶卷"中汇总全部图片
 */
public class PhotoScanner {

    public static Map<String, ImageFolder> getPhotos(Context context) {
        // The aggregate entry is put into the map before any row is read, so the later map.get
        // calls for its key never return null.
        Map<String, ImageFolder> map = new HashMap<String, ImageFolder>();
        ImageFolder entity = new ImageFolder();
        entity.setName("相机胶卷");
        entity.setDirPath("相机胶卷");
        List<PhotoItem> photoList = new ArrayList<>();
        entity.setPhotoList(photoList);
        map.put("相机胶卷", entity);
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        String where = MediaStore.Images.Media.MIME_TYPE + "=? or " +
                MediaStore.Images.Media.MIME_TYPE + "=?";
        // Only rows whose MIME type is exactly image/jpeg or image/png are returned, sorted by
        // date_added descending, so every folder list and the aggregate list end up newest first.
        Cursor cursor = contentResolver.query(uri, null, where, new
                String[]{"image/jpeg", "image/png"}, "date_added desc");
        // al holds the date_added values of rows that passed the HTC check, including rows later
        // skipped for their directory; it is read only on HTC devices.
        ArrayList<String> al = new ArrayList<String>();
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore
                    .Images.Media.DATA));
            String imageDateAdd = cursor.getString(cursor.getColumnIndex(MediaStore
                    .Images.Media.DATE_ADDED));
            Log.e("photoUtils","imageDateAdd-=>"+imageDateAdd);
            File parentFile = new File(path).getParentFile();
            if (parentFile == null)
                continue;
            String dirPath = parentFile.getAbsolutePath();
            String brand = android.os.Build.BRAND;
            // HTC 机型上添加时间相差不到 5 秒的图片视为重复
            boolean isHtc = false;
            // The brand match is exact and case-sensitive. DATE_ADDED is in seconds: with 1000
            // already in al, a row at 1004 differs by 4 and is skipped, while a row at 1005
            // differs by 5 and is kept.
            if (!TextUtils.isEmpty(brand) && brand.equals("htc")) {
                Long imageDateAddL = Long.valueOf(imageDateAdd);
                for (String temp : al) {
                    Long tempL = Long.valueOf(temp);
                    if (Math.abs(imageDateAddL - tempL) < 5) {
                        isHtc = true;
                    }
                }
            }
            if (!isHtc) {
                al.add(imageDateAdd);
                // The directory filters run after the timestamp is recorded, so a skipped cache
                // image can still suppress a later HTC row with a close timestamp.
                if (dirPath.endsWith("cache")) {
                    continue;
                }
                if (dirPath.contains("editpic")) {
                    continue;
                }

                // An existing folder just gets the item appended; otherwise a folder is created
                // with this item as its first entry.
                if (map.containsKey(dirPath)) {
                    PhotoItem photoItem = new PhotoItem(path);
                    Uri.fromFile(new File(path));
                    photoItem.filrUrlpath = path;
                    List<PhotoItem> data = map.get(dirPath).getPhotoList();
                    data.add(photoItem);
                    map.get("相机胶卷").getPhotoList().add(photoItem);
                } else {
                    ImageFolder imageFolder = new ImageFolder();
                    List<PhotoItem> data = new ArrayList<>();
                    PhotoItem item = new PhotoItem(path);
                    data.add(item);
                    imageFolder.setPhotoList(data);
                    imageFolder.setDirPath(dirPath);
                    // The folder name is the last path segment: /storage/emulated/0/DCIM/Camera
                    // yields Camera.
                    String dirName = dirPath.substring(dirPath.lastIndexOf(File.separator)
                            + 1, dirPath.length());
                    imageFolder.setName(dirName);
                    map.put(dirPath, imageFolder);
                    map.get("相机胶卷").getPhotoList().add(item);
                }
            }
        }
        cursor.close();

        // This pass runs only when the brand is exactly Xiaomi and reads the directory itself
        // rather than MediaStore, so its files join the lists after all queried rows, in listFiles
        // order.
        if ("Xiaomi".equals(android.os.Build.BRAND)) {
            String localCapture2 = AppUtils.getCaptrueTempPath(context).getAbsolutePath();
            File dirFile = new File(localCapture2);
            if (dirFile.isDirectory()) {
                File[] files = dirFile.listFiles();
                if (files != null) {
                    for (File subFile : files) {
                        if (subFile.isFile()) {
                            String path = subFile.getAbsolutePath();
                            // The test lowercases the path, so IMG.JPG and a.Png qualify while
                            // .jpeg does not.
                            if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase
                                    ().endsWith(".png")) {
                                if (map.containsKey(localCapture2)) {
                                    PhotoItem photoItem = new PhotoItem(path);
                                    map.get(localCapture2).getPhotoList().add(photoItem);
                                    map.get("相机胶卷").getPhotoList().add(photoItem);
                                } else {
                                    ImageFolder imageFolder = new ImageFolder();
                                    List<PhotoItem> data = new ArrayList<>();
                                    PhotoItem item = new PhotoItem(path);
                                    data.add(item);
                                    imageFolder.setPhotoList(data);
                                    imageFolder.setDirPath(localCapture2);
                                    String dirName = localCapture2.substring(localCapture2.lastIndexOf
                                            (File.separator) + 1, localCapture2.length());
                                    imageFolder.setName(dirName);
                                    map.put(localCapture2, imageFolder);
                                    map.get("相机胶卷").getPhotoList().add(item);
                                }
                            }
                        }
                    }
                }

            }
        }
        return map;
    }
}
