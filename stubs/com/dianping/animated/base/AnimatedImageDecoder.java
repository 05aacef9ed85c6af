// Stand-in for the Dianping animated-image library (com.dianping.animated.base): a decoder that reads an animated image and hands out its frames.
package com.dianping.animated.base;

import java.io.InputStream;

public interface AnimatedImageDecoder {
    /** Delay of the current frame in ms. */
    int getNextDelay();

    /** Reads up to contentLength bytes of the stream; 0 when the image could be read. */
    int read(InputStream is, int contentLength);

    /** Reads the whole encoded image; 0 when it could be read. */
    int read(byte[] data);

    /** Releases the image; no frame can be had afterwards. */
    void clear();
}
