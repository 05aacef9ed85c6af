package com.squareup.picasso;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/** A loaded image: a still bitmap (PicassoBitmapDrawable) or an animation (PicassoGifDrawable). */
public abstract class PicassoDrawable extends Drawable implements Animatable {

    public abstract boolean isAnimated();

    public abstract void setLoopCount(int loopCount);
}
