/*
 * Builds upload file names of the form "<time>$<name>", recovers the original name from them, and
 * joins the configured upload host, file path and directory into an uploaded file's URL.
 */
package com.dianping.horai.base.utils.upload;

import android.text.TextUtils;

import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.utils.CommonUtilsKt;

public class AudioFileUtils {

    /**
     * The current time is put in front so repeated uploads of one name differ; at time 123,
     * "a.mp3" becomes "123$a.mp3".
     */
    public static String generateFileName(String fileName) {
        return CommonUtilsKt.currentTimeMillis() + "$" + fileName ;
    }

    /**
     * Takes the text after the last "$", so "123$a.mp3" gives "a.mp3". A name with no "$" comes
     * back whole, since lastIndexOf yields -1.
     */
    public static String getOriginFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) return "";
        return fileName.substring(fileName.lastIndexOf("$") + 1);
    }

    public static String getUploadedFilePath(String fileName){
        return ShopConfigManager.getInstance().getUploadParam().host
                + "/"
                + ShopConfigManager.getInstance().getUploadParam().filePath
                + "/"
                + ShopConfigManager.getInstance().getUploadParam().uploadDir
                + "/"
                + fileName;
    }
}
