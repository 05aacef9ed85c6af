// Stand-in for the Dianping image library (com.dianping.imagemanager.utils): a step applied to a decoded picture.
package com.dianping.imagemanager.utils;

import android.graphics.Bitmap;

public abstract class ImageProcessor {
    /** Names the step, so processed pictures are cached apart from unprocessed ones. */
    public abstract String tag();

    public abstract Bitmap doPostProcess(Bitmap bitmap);
}
