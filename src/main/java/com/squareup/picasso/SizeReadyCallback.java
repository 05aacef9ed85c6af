package com.squareup.picasso;

/** Told the size a target wants, in pixels. */
public interface SizeReadyCallback {

    void onSizeReady(int width, int height);
}
