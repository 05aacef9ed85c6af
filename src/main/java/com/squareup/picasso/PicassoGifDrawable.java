/*
 * Declares a Picasso drawable for GIF content that exposes its frame count, first frame and raw
 * data bytes.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

/**
 * drawable for picasso' gif resource
 */
public abstract class PicassoGifDrawable extends PicassoDrawable{

    public abstract int getFrameCount();

    public abstract Bitmap getFirstFrame();

    public abstract byte[] getData();

}
