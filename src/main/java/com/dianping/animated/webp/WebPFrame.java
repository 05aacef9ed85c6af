package com.dianping.animated.webp;

import android.graphics.Bitmap;

/**
 * One frame of a WebPImage: its rectangle on the canvas. Without a WebP decoder in this build it
 * renders nothing (the target bitmap is left as it is).
 */
public class WebPFrame {
    private final int xOffset;
    private final int yOffset;
    private final int width;
    private final int height;

    WebPFrame(int xOffset, int yOffset, int width, int height) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.width = width;
        this.height = height;
    }

    public void renderFrame(int width, int height, Bitmap bitmap) {
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void dispose() {
    }
}
