/*
 * Opens an asset through the context's AssetManager, decodes it with BitmapFactory, and closes the
 * stream in finally when one was opened.
 */
package com.sankuai.zcm.posprinter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class FileUtil {

    /**
     * Decodes an image from the app's assets, or null when it is missing or not an image.
     */
    public static Bitmap loadBitmapFromAssets(Context context, String path) {
        if (context == null || path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            // decodeStream returns null, rather than throwing, for data that is not an image.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // A missing asset arrives here as an IOException from open, and is logged rather than
            // thrown.
            LogUtil.e("FileUtil", "loadBitmapFromAssets " + path + ": " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    // A failure to close is ignored, so it cannot replace the result already being
                    // returned.
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
