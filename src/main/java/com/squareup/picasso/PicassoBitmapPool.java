/*
 * Wraps a Glide BitmapPool and forwards each call to it, returning 0, false or null, or doing
 * nothing, when no pool was supplied.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class PicassoBitmapPool {

    private BitmapPool mBitmapPool;

    PicassoBitmapPool(BitmapPool mBitmapPool) {
        this.mBitmapPool = mBitmapPool;
    }

    public int getMaxSize() {
        if (mBitmapPool != null) {
            return mBitmapPool.getMaxSize();
        }
        return 0;
    }

    public void setSizeMultiplier(float sizeMultiplier) {
        if (mBitmapPool != null) {
            mBitmapPool.setSizeMultiplier(sizeMultiplier);
        }
    }

    /**
     * False means the pool did not keep the bitmap, which is always the case without a backing
     * pool, so the caller still owns it.
     */
    public boolean put(Bitmap bitmap) {
        if (mBitmapPool != null) {
            return mBitmapPool.put(bitmap);
        }
        return false;
    }

    public Bitmap get(int width, int height, Bitmap.Config config) {
        if (mBitmapPool != null) {
            return mBitmapPool.get(width, height, config);
        }
        return null;
    }

    /**
     * Unlike get, Glide's getDirty may hand back a bitmap still holding old pixels, so the caller
     * must overwrite every pixel it uses.
     */
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        if (mBitmapPool != null) {
            return mBitmapPool.getDirty(width, height, config);
        }
        return null;
    }

    public void clearMemory() {
        if (mBitmapPool != null) {
            mBitmapPool.clearMemory();
        }
    }

    public void trimMemory(int level) {
        if (mBitmapPool != null) {
            mBitmapPool.trimMemory(level);
        }
    }

}
