package com.meituan.epassport.manage.utils.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * External storage checks for saved images, and telling the gallery about a new one.
 */
public class ImageSDCardUtil {

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Asks the media scanner to add the saved file (an absolute path) to the gallery. */
    public static void sendNewImageAddBroadcast(Context context, String fileName) {
        if (context == null || fileName == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(fileName)));
        context.sendBroadcast(intent);
    }
}
