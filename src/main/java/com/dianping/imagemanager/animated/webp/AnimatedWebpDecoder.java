/*
 * Decodes an animated WebP held in memory and plays it frame by frame into Android bitmaps. read()
 * parses the bytes into a WebPImage and records its size. advance() moves the frame pointer, and
 * getNextFrame() composites that frame onto the persistent processBitmap, following each frame's
 * blend and disposal settings, then copies the pixels into outputBitmap for the caller.
 * getFirstFrame() skips compositing and renders frame 0 alone. clear() releases the image and the
 * working bitmaps, and read() calls it before loading new data.
 */
package com.dianping.imagemanager.animated.webp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dianping.imagemanager.animated.AnimatedImageDecoder;
import com.dianping.imagemanager.utils.Log;

import java.io.IOException;
import java.io.InputStream;

public class AnimatedWebpDecoder implements AnimatedImageDecoder {

    private static final String TAG = "AnimatedWebpDecoder";

    /**
     * Index of the frame getNextFrame draws. -1 means no frame is chosen yet, so advance() has to
     * run once before the first getNextFrame.
     */
    private int framePointer = -1;
    private int status;
    private WebPImage webPImage;
    private Bitmap outputBitmap;
    /**
     * Compositing buffer kept across getNextFrame calls. Each frame is drawn on top of what
     * earlier frames left there, and it is cleared only for key frames and disposal rectangles.
     */
    private Bitmap processBitmap;
    private Bitmap tempFrameBitmap;
    /**
     * Scratch array for copying processBitmap into outputBitmap. It is reallocated only when the
     * image size changes.
     */
    private int[] outputBitmapPixels;

    private int imageWidth = 0;
    private int imageHeight = 0;
    private final Paint mTransparentFillPaint;



    public AnimatedWebpDecoder() {
        mTransparentFillPaint = new Paint();
        mTransparentFillPaint.setColor(Color.TRANSPARENT);
        mTransparentFillPaint.setStyle(Paint.Style.FILL);
        // SRC mode makes drawing with this transparent paint replace pixels with transparency. The
        // default SRC_OVER would leave the rectangle unchanged.
        mTransparentFillPaint.setXfermode(
                new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /*
     * from AnimatedImageDecoder
     **/
    @Override
    public int getWidth() {
        return webPImage != null ?  webPImage.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return webPImage != null ?  webPImage.getHeight() : 0;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void advance() {
        // Wraps to 0 after the last frame: with 3 frames, 2 becomes 0. The frame count is the
        // modulus, so a successful read() must come first.
        framePointer = (framePointer + 1) % getFrameCount();
    }

    @Override
    public int getDelay(int n) {
        // Out-of-range indices wrap: with 5 frames, n=7 gives the delay of frame 2.
        return (webPImage == null || n < 0) ? 0 : webPImage.getFrameDurations()[n % webPImage.getFrameCount()];
    }

    @Override
    public int getNextDelay() {
        if (getFrameCount() <= 0 || framePointer < 0) {
            return 0;
        }

        return getDelay(framePointer);
    }

    @Override
    public int getFrameCount() {
        return webPImage != null ? webPImage.getFrameCount() : 0;
    }

    @Override
    public int getCurrentFrameIndex() {
        return framePointer;
    }

    @Override
    public void resetFrameIndex() {
        framePointer = -1;
    }

    @Override
    public int getLoopCount() {
        return webPImage != null ? webPImage.getLoopCount() : 0;
    }

    @Override
    public synchronized Bitmap getNextFrame() {
        // Without a successful read() (or after clear()) there is no image and the frame count is 0.
        if (getFrameCount() <= 0 || framePointer < 0) {
            Log.d(TAG, "Unable to decode frame, frameCount=" + getFrameCount() + ", framePointer=" + framePointer);
            // Status 1 and 2 both make the frame getters return null.
            status = 1;
        }
        if (status == 1 || status == 2) {
            Log.d(TAG, "Unable to decode frame, status=" + status);
            return null;
        }
        status = 0;

        if (processBitmap == null)
            processBitmap = generateBitmap();
        Canvas canvas = new Canvas(processBitmap);

        // Key frames start from a fully transparent buffer. Otherwise the earlier composite is
        // kept, and only the previous frame's rectangle is cleared if that frame disposes to
        // background. Frame 0 is always a key frame, so framePointer - 1 below is never -1.
        if (isKeyFrame(framePointer) || processBitmap == null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        } else {
            AnimatedWebpFrameInfo lastFrameInfo = webPImage.getFrameInfo(framePointer - 1);
            if (lastFrameInfo.disposalMethod == AnimatedWebpFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND) {
                disposeToBackground(canvas, lastFrameInfo);
            }
        }

        AnimatedWebpFrameInfo frameInfo = webPImage.getFrameInfo(framePointer);
        // A NO_BLEND frame replaces its rectangle instead of blending with it, so that rectangle
        // is cleared to transparent before drawing.
        if (frameInfo.blendOperation == AnimatedWebpFrameInfo.BlendOperation.NO_BLEND) {
            disposeToBackground(canvas, frameInfo);
        }

        renderFrame(framePointer, canvas);
        // outputBitmap is separate from the compositing buffer. It is the same object on every
        // call, so a frame already returned is overwritten by the next call.
        if (outputBitmap == null || outputBitmap.getWidth() != imageWidth || outputBitmap.getHeight() != imageHeight)
            outputBitmap = generateBitmap();
        // Sized from the dimensions set by read(); a 100x50 image needs 5000 ints.
        if (outputBitmapPixels == null || outputBitmapPixels.length != imageWidth * imageHeight)
            outputBitmapPixels = new int[imageWidth * imageHeight];
        // Both copies use stride imageWidth, so the whole image moves row by row.
        processBitmap.getPixels(outputBitmapPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        outputBitmap.setPixels(outputBitmapPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        return outputBitmap;
    }

    @Override
    public int read(InputStream is, int contentLength) {
        // Null streams and non-positive lengths get 2.
        if (is != null && contentLength > 0) {
            byte[] buffer = new byte[contentLength];

            try {
                int offset = 0;
                int count;
                // InputStream.read may return fewer bytes than asked, so the loop runs until
                // contentLength bytes arrive or the stream ends. If the stream ends early, the
                // rest of the buffer stays zero and is still parsed.
                while (offset < contentLength && (count = is.read(buffer, offset, contentLength - offset)) != -1) {
                    offset += count;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return 2;
            } finally {
                // The stream is closed whether reading succeeded or not.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return read(buffer);
        }

        return 2;
    }

    @Override
    public void clear() {
        // outputBitmap is not recycled here, because the frame getters hand that object to
        // callers. getNextFrame reuses it or replaces it by size.
        if (webPImage != null) {
            webPImage.finalize();
            webPImage = null;
        }
        if (processBitmap != null) {
            processBitmap.recycle();
            processBitmap = null;
        }
        if (tempFrameBitmap != null) {
            tempFrameBitmap.recycle();
            tempFrameBitmap = null;
        }
    }

    @Override
    public int read(byte[] data) {
        try {
            // Frees any previously loaded image and working bitmaps before parsing, so one decoder
            // can be reused for another image.
            clear();
            webPImage = WebPImage.create(data);
            imageWidth = webPImage.getWidth();
            imageHeight = webPImage.getHeight();
            framePointer = -1;
        } catch (Throwable e) {
            return 2;
        }

        return 0;
    }

    /**
     * Renders frame 0 straight into outputBitmap without compositing; isKeyFrame treats frame 0 as
     * a key frame. Returns null without a successful read().
     */
    @Override
    public synchronized Bitmap getFirstFrame() {
        if (getFrameCount() <= 0) {
            Log.d(TAG, "Unable to decode frame, frameCount=" + getFrameCount());
            status = 1;
        }
        if (status == 1 || status == 2) {
            Log.d(TAG, "Unable to decode frame, status=" + status);
            return null;
        }
        status = 0;

        WebPFrame frame = webPImage.getFrame(0);
        int w = webPImage.getWidth();
        int h = webPImage.getHeight();
        // Shares outputBitmap with getNextFrame and reallocates it only when the size differs.
        if (outputBitmap == null || outputBitmap.getWidth() != w || outputBitmap.getHeight() != h) {
            outputBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        frame.renderFrame(w, h, outputBitmap);
        return outputBitmap;
    }

    private boolean isKeyFrame(int frameNumber) {
        if (frameNumber == 0) {
            return true;
        }

        AnimatedWebpFrameInfo frameInfo = webPImage.getFrameInfo(frameNumber);
        AnimatedWebpFrameInfo previousFrameInfo = webPImage.getFrameInfo(frameNumber - 1);

        // If the current frame is full-size and isn't blended on the previous one, it's a key frame.
        if (frameInfo.blendOperation == AnimatedWebpFrameInfo.BlendOperation.NO_BLEND) {
            if (isFullFrame(frameInfo)) {
                return true;
            }
        }

        // If the previous frame ended up disposing to background, then drawing the current frame
        // on top of the previous frame is identical to drawing it on top of an empty frame. In
        // effect, the current frame becomes a key frame.
        return previousFrameInfo.disposalMethod == AnimatedWebpFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND
                && isFullFrame(previousFrameInfo);
    }

    /**
     * A full frame covers the whole canvas. In a 100x50 image, a 100x50 frame at offset (0, 0)
     * qualifies, while the same frame at (1, 0) does not.
     */
    private boolean isFullFrame(AnimatedWebpFrameInfo frameInfo) {
        return frameInfo.xOffset == 0 &&
                frameInfo.yOffset == 0 &&
                frameInfo.width == webPImage.getWidth() &&
                frameInfo.height == webPImage.getHeight();
    }

    /**
     * frame.dispose() runs in finally, so the frame obtained from getFrame is released even if
     * drawing throws.
     */
    private void renderFrame(int framePointer, Canvas canvas) {
        WebPFrame frame = webPImage.getFrame(framePointer);

        try {
            // Both branches draw the frame at its offset. The choice only decides whether
            // drawBitmap receives the offset or the canvas is translated first.
            if (webPImage.doesRenderSupportScaling()) {
                rerenderImageSupportsScaling(canvas, frame);
            } else {
                renderImageDoesNotSupportScaling(canvas, frame);
            }
        } finally {
            frame.dispose();
        }
    }

    private void rerenderImageSupportsScaling(Canvas canvas, WebPFrame frame) {
        int xOffset = frame.getXOffset();
        int yOffset = frame.getYOffset();
        int width = frame.getWidth();
        int height = frame.getHeight();
        synchronized (this) {
            // tempFrameBitmap is sized to the whole image and reused. Erasing it first keeps
            // pixels from an earlier, larger frame out of this one.
            if (tempFrameBitmap == null) {
                tempFrameBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            }
            tempFrameBitmap.eraseColor(Color.TRANSPARENT);

            frame.renderFrame(width, height, tempFrameBitmap);
            canvas.drawBitmap(tempFrameBitmap, xOffset, yOffset, null);
        }
    }

    public void renderImageDoesNotSupportScaling(Canvas canvas, WebPFrame frame) {
        int xOffset = frame.getXOffset();
        int yOffset = frame.getYOffset();
        int width = frame.getWidth();
        int height = frame.getHeight();
        synchronized (this) {
            if (tempFrameBitmap == null) tempFrameBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            tempFrameBitmap.eraseColor(Color.TRANSPARENT);

            frame.renderFrame(width, height, tempFrameBitmap);
            // save/restore undoes the translation, so later drawing on the same canvas is not
            // shifted.
            canvas.save();
            canvas.translate(xOffset, yOffset);
            canvas.drawBitmap(tempFrameBitmap, 0, 0, null);
            canvas.restore();
        }
    }

    private void disposeToBackground(Canvas canvas, AnimatedWebpFrameInfo frameInfo) {
        // Clears exactly the frame's rectangle: offset (10, 20) with size 30x40 clears x from 10
        // to 40 and y from 20 to 60.
        canvas.drawRect(frameInfo.xOffset, frameInfo.yOffset,
                frameInfo.xOffset + frameInfo.width,
                frameInfo.yOffset + frameInfo.height,
                mTransparentFillPaint);
    }

    /**
     * Every working bitmap is ARGB_8888 at the full image size that read() recorded.
     */
    private Bitmap generateBitmap() {
        return Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
    }
}
