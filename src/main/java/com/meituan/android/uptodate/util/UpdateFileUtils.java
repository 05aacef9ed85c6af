package com.meituan.android.uptodate.util;

import android.os.Environment;
import android.os.StatFs;

/** File helpers of the update download. */
public final class UpdateFileUtils {
    /** An update package needs at least this much free external space. */
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    private UpdateFileUtils() {
    }

    /** True when external storage is mounted, writable and has room for an update package. */
    public static boolean isValidExternalStorage() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() >= MIN_FREE_BYTES;
        } catch (Exception e) {
            return false;
        }
    }
}
