/*
 * Decodes an animated WebP stream into a GifDrawableResource so that Glide's GIF drawable can play
 * it. decode(InputStream) reads the whole stream into bytes and a WebpDecoder parses them. The
 * first frame and the raw bytes then go into a GifDrawable built with the bitmap pool and a unit
 * transformation. A read error, null bytes or zero frames make decode return null. The
 * one-argument constructor takes its pool from PicassoBase.getBitmapPool(context), which also sets
 * the shared Glide instance.
 */
package com.bumptech.glide.load.resource.webp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.PicassoBase;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableResource;
import com.bumptech.glide.webpdecoder.WebpDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebpResourceDecoder implements ResourceDecoder<InputStream, GifDrawable> {
    private static final String TAG = "WebpResourceDecoder";
    private final Context           context;
    private final BitmapPool        bitmapPool;

    public WebpResourceDecoder(final Context context) {
        this(context, PicassoBase.getBitmapPool(context));
    }

    public WebpResourceDecoder(final Context context, final BitmapPool bitmapPool) {
        this.context = context;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public GifDrawableResource decode(final InputStream inputStream, final int width, final int height) {
        return decode(inputStreamToBytes(inputStream), width, height);
    }

    @Override
    public String                    getId() {
        return "";
    }

    private static byte[] inputStreamToBytes(final InputStream is) {
        int buffSize = 0;
        try {
            // available() only estimates the remaining bytes, and the loop reads until -1 anyway,
            // so this value just sizes the buffers; for example, 0 leads to 16384-byte reads.
            buffSize = is.available();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(buffSize);
            // A zero-length buffer would never make progress, so fall back to a fixed size.
            byte[] data = new byte[buffSize > 0 ? buffSize : 16 * 1024];
            int len;
            while ((len = is.read(data)) != -1) {
                buffer.write(data, 0, len);
            }
            buffer.flush();
            return buffer.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "Error reading data from stream", e);
        }
        // Reached only after an IOException; the null bytes make decodeFirstFrame return null and
        // decode return no resource.
        return null;
    }

    private GifDrawableResource decode(final byte[] data, final int width, final int height) {
        // Any frame count is accepted, but only the first frame is decoded here; the GifDrawable
        // receives all the bytes for the later frames.
        Bitmap firstFrame = decodeFirstFrame(data);
        if (null == firstFrame) {
            return null;
        }
        UnitTransformation<Bitmap> unitTransformation = UnitTransformation.get();
        GifDrawable gifDrawable =
                new GifDrawable(this.context, null, this.bitmapPool, unitTransformation, width, height, null, data,
                        firstFrame, ImageHeaderParser.ImageType.ANIMATED_WEBP);
        return new GifDrawableResource(gifDrawable);
    }

    private Bitmap decodeFirstFrame(final byte[] data) {
        if (null == data) {
            return null;
        }
        WebpDecoder decoder = new WebpDecoder();
        decoder.setData(data);
        // advance() takes the frame pointer modulo the frame count, so an image with zero frames
        // must stop here before that call.
        if (decoder.getFrameCount() <= 0) {
            return null;
        }
        // setData left the pointer at -1, and one advance moves it to (−1+1) % count = 0, the
        // first frame.
        decoder.advance();
        return decoder.getNextFrame();
    }
}
