/*
 * Holds the disk cache size, which defaults to 200 MiB (209,715,200 bytes) and is set through a
 * Builder that rejects out-of-range values.
 */
package com.squareup.picasso.model;

import android.util.Log;

public class PicassoConfig {
    private static final String TAG = "PicassoConfig";

    private int mDiskCacheSize = 200 * 1024 * 1024;

    public int getDiskCacheSize() {
        return mDiskCacheSize;
    }

    public static class Builder {

        private PicassoConfig mConfig = new PicassoConfig();

        public Builder diskCacheSize(int diskCacheSize) {
            // A value above 200 MiB or not positive only logs a warning and keeps the earlier
            // size. For example, 300 MiB leaves the size at 200 MiB.
            if (diskCacheSize > 200 * 1024 * 1024 || diskCacheSize <= 0) {
                Log.w(TAG,"The config disk cache size is too large or in non-standard format..");
            }else {
                mConfig.mDiskCacheSize = diskCacheSize;
            }
            return this;
        }

        public PicassoConfig build() {
            return mConfig;
        }
    }
}
