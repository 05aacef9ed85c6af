/*
 * Declares a Picasso drawable that can hand out the bitmap it shows.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

/**
 * picasso bitmap drawable
 */
public abstract class PicassoBitmapDrawable extends PicassoDrawable{

    public abstract Bitmap getBitmap();

}
