/*
 * Declares how an image stream is wrapped, given a key, expected length and optionally a frame
 * count.
 */
package com.squareup.picasso;

import java.io.InputStream;

public interface InputStreamWrapper {
    InputStream wrap(String key, long contentLength, InputStream stream);

    InputStream wrap(String key, long contentLength, InputStream stream, int framCount);
}
