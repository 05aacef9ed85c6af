// Stand-in for the Dianping image library (com.dianping.imagemanager.animated): a decoder that reads an animated image and hands out its frames.
package com.dianping.imagemanager.animated;

import android.graphics.Bitmap;

import java.io.InputStream;

public interface AnimatedImageDecoder {
    int getWidth();

    int getHeight();

    /** 0 ok, 1 format error, 2 open error. */
    int getStatus();

    /** Moves to the next frame, wrapping to the first. */
    void advance();

    /** Delay of frame n in ms. */
    int getDelay(int n);

    /** Delay of the current frame in ms. */
    int getNextDelay();

    int getFrameCount();

    int getCurrentFrameIndex();

    void resetFrameIndex();

    /** How often the animation repeats; 0 for ever. */
    int getLoopCount();

    /** The current frame, drawn over what earlier frames left. */
    Bitmap getNextFrame();

    Bitmap getFirstFrame();

    /** Reads up to contentLength bytes of the stream; 0 when the image could be read. */
    int read(InputStream is, int contentLength);

    /** Reads the whole encoded image; 0 when it could be read. */
    int read(byte[] data);

    /** Releases the image. */
    void clear();
}
