// Stand-in for the KNB web container's AndroidAdapter: saves a bitmap under the public Pictures folder.
package com.sankuai.meituan.android.knb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class AndroidAdapter {
    private AndroidAdapter() {
    }

    /**
     * Writes the bitmap to Pictures/{@code directory}/{@code fileName} and returns the file's uri.
     *
     * @param mimeType the file's type, such as "image/jpeg"
     */
    public static Uri saveBitmapToPublicDirectory(Context context, String directory, String fileName, int quality,
            Bitmap.CompressFormat format, String mimeType, Bitmap bitmap) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), directory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can't create " + dir);
        }
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("Can't write " + file);
            }
        }
        return Uri.fromFile(file);
    }
}
