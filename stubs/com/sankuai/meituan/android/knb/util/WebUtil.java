// Stand-in for the KNB web container's WebUtil: tells the media scanner about a saved file.
package com.sankuai.meituan.android.knb.util;

import android.content.Context;
import android.media.MediaScannerConnection;

public final class WebUtil {
    private WebUtil() {
    }

    public static void fileScan(String path, Context context) {
        if (path != null && context != null) {
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
        }
    }
}
