package com.meituan.epassport.manage.utils.imageloader.transform;

import android.graphics.Bitmap;

/**
 * Changes a loaded image before it is shown.
 */
public interface Transformation {

    Bitmap transform(Bitmap source);

    /** Identifies the transformation in cache keys. */
    String key();
}
