/*
 * Decodes the stream inside a Glide ImageVideoWrapper into a bitmap through a BitmapStreamDecoder
 * and wraps it, with Picasso's bitmap pool, as a bitmap-only GifBitmapWrapper resource.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResource;

import java.io.IOException;
import java.io.InputStream;

class PicassoImageVideoBitmapDecoder implements ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> {

    private BitmapStreamDecoder bitmapStreamDecoder;

    PicassoImageVideoBitmapDecoder(BitmapStreamDecoder bitmapStreamDecoder) {
        this.bitmapStreamDecoder = bitmapStreamDecoder;
    }

    @Override
    public Resource<GifBitmapWrapper> decode(ImageVideoWrapper source, int width, int height) throws IOException {

        Bitmap bitmap = null;
        InputStream bitmapResourse = source.getStream();

        // When the wrapper has no stream, decoding is skipped and a null bitmap goes on to the
        // wrapping steps below instead of an exception being thrown here.
        if (bitmapResourse != null) {
            try {
                bitmap = bitmapStreamDecoder.decode(bitmapResourse,width,height);
            } finally {
                if (bitmapResourse != null) {
                    try {
                        bitmapResourse.close();
                    } catch (IOException e) {
                        // no-op;
                    }
                }
            }
        }

        BitmapResource bitmapResult = BitmapResource.obtain(bitmap, null, Picasso.getBitmapPool());
        GifBitmapWrapper result = new GifBitmapWrapper(bitmapResult, null);

        return new GifBitmapWrapperResource(result);
    }

    @Override
    public String getId() {
        // Distinct from the file decoder's id, so Glide can tell the two decoders apart in its
        // cache keys.
        return "com.squareup.picasso.PicassoImageVideoBitmapDecoder";
    }
}
