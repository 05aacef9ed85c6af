/*
 * Decodes an image stream into a Bitmap for the requested width and height by delegating to
 * Glide's stream decoder.
 */
package com.squareup.picasso.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;

import java.io.InputStream;

public class StreamBitmapDecoder {
    private com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder mStreamBitmapDecoder;

    public StreamBitmapDecoder(Context context) {
        mStreamBitmapDecoder = new com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder(context);
    }
    
    public Bitmap decode(InputStream is, int outWidth, int outHeight) {
        Resource<Bitmap> resource = mStreamBitmapDecoder.decode(is, outWidth, outHeight);
        // Glide returns a Resource wrapper, which is unwrapped here; a null resource becomes a
        // null Bitmap.
        if (resource != null) {
            return resource.get();
        }
        return null;
    }
}
