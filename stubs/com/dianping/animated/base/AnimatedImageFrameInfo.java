// Stand-in for the Dianping animated-image library (com.dianping.animated.base): where one frame of an animated image lies and how it is drawn and cleared.
package com.dianping.animated.base;

public class AnimatedImageFrameInfo {
    public enum BlendOperation {
        /** Alpha-blend the frame over what is already drawn. */
        BLEND_WITH_PREVIOUS,
        /** Replace the frame's rectangle. */
        NO_BLEND
    }

    public enum DisposalMethod {
        /** Leave the frame in place for the next one. */
        DISPOSE_DO_NOT,
        /** Clear the frame's rectangle before the next one. */
        DISPOSE_TO_BACKGROUND
    }

    public final int frameNumber;
    public final int xOffset;
    public final int yOffset;
    public final int width;
    public final int height;
    public final BlendOperation blendOperation;
    public final DisposalMethod disposalMethod;

    public AnimatedImageFrameInfo(int frameNumber, int xOffset, int yOffset, int width, int height,
                                  BlendOperation blendOperation, DisposalMethod disposalMethod) {
        this.frameNumber = frameNumber;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.width = width;
        this.height = height;
        this.blendOperation = blendOperation;
        this.disposalMethod = disposalMethod;
    }
}
