package com.squareup.picasso;

import android.graphics.Bitmap;

/** Turns a loaded bitmap into the one shown; key() names it in the cache key. */
public interface Transformation {

    Bitmap transform(Bitmap source);

    String key();
}
