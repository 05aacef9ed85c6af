/*
 * Prepares an image for upload: preProcess decodes the source into an upload bitmap, writes it as
 * a JPEG under external storage's temp folder named by the current millisecond, copies the
 * source's EXIF onto it with corrected size and orientation, and returns the new path.
 * compressImage wraps this so that any failure (decode, write or stream error) leaves the original
 * path in use. UploadClient plugs it in as the default compressor for large files.
 */
package com.dianping.edmobile.base.imageupload;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;

import com.dianping.util.image.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BaseImageCompress implements UploadTask.CompressImage {
    @Override
    public String compressImage(String path) {
        // A null or empty result means preProcess failed, so the caller's path is returned
        // unchanged and the original file is uploaded.
        String tempPath = preProcess(path);
        if (!TextUtils.isEmpty(tempPath)) {
            path = tempPath;
        }
        return path;
    }

    protected String preProcess(String path) {
        String destPath = null;
        Bitmap bitmap = null;
        // The rotation degree read from the source file is passed along with the path; a null
        // bitmap means decoding failed and null is returned before any file is created.
        bitmap = BitmapUtils.createUploadImage(path, BitmapUtils.readPictureDegree(path));
        if (bitmap == null) {
            return null;
        }
        // 压缩
        File tempFile = new File(Environment.getExternalStorageDirectory(), File.separator
                + "temp" + File.separator + System.currentTimeMillis() + ".jpg");
        // The temp folder is made on first use; if it cannot be made, opening the stream throws
        // and the catch below returns null.
        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }
        FileOutputStream fileoutputstream = null;
        try {
            fileoutputstream = new FileOutputStream(tempFile);
            // Quality is 80 of 100. On a write error null is returned so the original is uploaded.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileoutputstream)) {
                return null;
            }
            fileoutputstream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including the early null returns inside the try.
            if (fileoutputstream != null) {
                try {
                    fileoutputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // EXIF is carried over only for sources ending in .jpg or .jpeg in all-lower or all-upper
        // case; width and length come from the written bitmap, the capture time is blanked with an
        // empty string, and orientation is reset to 0.
        if (!TextUtils.isEmpty(path)) {
            if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".JPG")
                    || path.endsWith(".JPEG")) {
                new ExifModifier(tempFile.getAbsolutePath()).copyFrom(path)
                        .setWidth(bitmap.getWidth())
                        .setLength(bitmap.getHeight())
                        .setExifAttribute(ExifInterface.TAG_DATETIME, "")
                        .setOrientation(0)
                        .save();
            }
        }
        destPath = tempFile.toString();
        return destPath;
    }
}
