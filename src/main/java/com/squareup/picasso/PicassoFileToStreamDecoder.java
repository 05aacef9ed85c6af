/*
 * Decodes a file into a Glide GifBitmapWrapper resource that carries only a bitmap: the file is
 * opened as a stream, handed to a BitmapStreamDecoder with the requested size, and the result is
 * wrapped with Picasso's bitmap pool.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class PicassoFileToStreamDecoder implements ResourceDecoder<File, GifBitmapWrapper> {

    private BitmapStreamDecoder bitmapStreamDecoder;

    PicassoFileToStreamDecoder(BitmapStreamDecoder bitmapStreamDecoder) {
        this.bitmapStreamDecoder = bitmapStreamDecoder;
    }

    @Override
    public Resource<GifBitmapWrapper> decode(File source, int width, int height) throws IOException {
        Bitmap bitmap = null;
        InputStream fis = null;
        try {
            // A missing file throws here before fis is set, so the finally block skips the close
            // and the IOException reaches the caller.
            fis = new FileInputStream(source);
            bitmap = bitmapStreamDecoder.decode(fis,width,height);
        } finally {
            if (fis != null) {
                try {
                    // A failure to close is ignored so it cannot replace the decoded bitmap or an
                    // exception already thrown by decode.
                    fis.close();
                } catch (IOException e) {
                    // no-op;
                }
            }
        }

        BitmapResource bitmapResource = BitmapResource.obtain(bitmap, null, Picasso.getBitmapPool());
        GifBitmapWrapper wrapper = new GifBitmapWrapper(bitmapResource, null);

        return new GifBitmapWrapperResource(wrapper);
    }

    @Override
    public String getId() {
        // Glide uses decoder ids as part of its cache keys, so changing this string changes which
        // cached results match.
        return "com.squareup.picasso.PicassoFileToStreamDecoder";
    }
}
