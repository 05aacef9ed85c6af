/*
 * Builds timestamp-prefixed audio file names, recovers the original name from them, and joins the
 * configured upload host, path and directory into a file URL.
 */
package com.dianping.horai.utils.upload;

import android.text.TextUtils;

import com.dianping.horai.manager.config.ShopConfigManager;

public class AudioFileUtils {

    public static String generateFileName(String originFileName) {
        return System.currentTimeMillis() + "$" + originFileName;
    }

    public static String getOriginFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        } else {
            // Keeps the text after the last "$", so "123$a.mp3" gives "a.mp3"; with no "$",
            // lastIndexOf gives -1 and the whole name is returned.
            return name.substring(name.lastIndexOf("$") + 1);
        }
    }

    public static String getUploadedFilePath(String filename) {
        return ShopConfigManager.getInstance().getUploadParam().host + "/" + ShopConfigManager.getInstance().getUploadParam().filePath + "/" + ShopConfigManager.getInstance().getUploadParam().uploadDir + "/" + filename;
    }
}
