package com.dianping.imagemanager.animated.webp;

/**
 * An animated WebP image as the native WebP decoder gives it. No WebP decoder library is part of
 * this build: create() refuses every image, so decoders report an open error and show nothing.
 */
public class WebPImage {
    private final int width;
    private final int height;
    private final int loopCount;
    private final int[] frameDurations;
    private final AnimatedWebpFrameInfo[] frameInfos;

    private WebPImage(int width, int height, int loopCount, int[] frameDurations, AnimatedWebpFrameInfo[] frameInfos) {
        this.width = width;
        this.height = height;
        this.loopCount = loopCount;
        this.frameDurations = frameDurations;
        this.frameInfos = frameInfos;
    }

    public static WebPImage create(byte[] data) {
        throw new UnsupportedOperationException("no animated WebP decoder in this build");
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frameDurations.length;
    }

    public int[] getFrameDurations() {
        return frameDurations;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public AnimatedWebpFrameInfo getFrameInfo(int index) {
        return frameInfos[index];
    }

    public WebPFrame getFrame(int index) {
        AnimatedWebpFrameInfo info = frameInfos[index];
        return new WebPFrame(info.xOffset, info.yOffset, info.width, info.height);
    }

    public boolean doesRenderSupportScaling() {
        return true;
    }

    /** Releases the decoded image; nothing is held here. */
    @Override
    public void finalize() {
    }
}
