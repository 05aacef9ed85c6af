/*
 * Serializable record of an uploaded image: its local path and pixel size, plus the server key,
 * URL, file name and size filled in after a successful upload.
 */
package com.dianping.edmobile.base.imageupload;

import com.dianping.util.image.BitmapUtils;

import java.io.Serializable;

public class Photo implements Serializable {
    public String originalFilePath;
    public String photoUrl = null;
    public String photoKey = null;
    public String originalFileName = null;
    public int originalFileSize = 0;
    public int width = 0;
    public int height = 0;

    public Photo() {
    }
    /**
     * Pixel size comes from BitmapUtils.getBitmapSize, read as width at index 0 and height at
     * index 1.
     */
    public Photo(String photoPath) {
        this.originalFilePath = photoPath;
        int[] size = BitmapUtils.getBitmapSize(photoPath);
        width = size[0];
        height = size[1];
    }
}
