package com.dianping.animated.webp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.dianping.animated.base.AnimatedImageDecoder;
import com.dianping.animated.base.AnimatedImageFrameInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Composites animated WebP frames onto a full-size canvas. It honours each frame's blend and
 * dispose settings, then copies the result into outputBitmap.
 */
public class AnimatedWebpDecoder implements AnimatedImageDecoder {
    private static final String TAG = "AnimatedWebpDecoder";
    
    protected int status;
    protected WebPImage webPImage;
  
    protected int framePointer = -1;

    /*
     * Temp bitmap to store full size frame
     */
    protected Bitmap tempFrameBitmap;

    protected Bitmap processBitmap;
    protected Canvas processCanvas;

    protected int[] outputBitmapPixels;

    protected int imageWidth = 0;
    protected int imageHeight = 0;

    protected Bitmap outputBitmap;
    
    protected final Paint mTransparentFillPaint = new Paint();
    
    
    /**
     * SRC mode replaces pixels with transparent. A normal transparent fill would draw over them
     * and leave them unchanged.
     */
    public AnimatedWebpDecoder(){
    	
    	// Transparent fill that replaces pixels (PorterDuff.Mode.SRC) to clear frame regions
        mTransparentFillPaint.setColor(Color.TRANSPARENT);
        mTransparentFillPaint.setStyle(Paint.Style.FILL);
        mTransparentFillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }
    
    /**
     * Gets the image width.
     *
     * @return the image width
     */
	public int getWidth() {
		return webPImage != null? webPImage.getWidth():0;
	}

	/**
	 * Gets the image height.
	 *
	 * @return the image height
	 */
	public int getHeight() {
		return webPImage != null? webPImage.getHeight():0;
	}

	/**
	 * Gets the status.
	 *
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Advance.
	 */
	public void advance() {
		// Wraps to frame 0 after the last frame. Needs a loaded image: with zero frames, the
		// modulo throws ArithmeticException.
		framePointer = (framePointer + 1) % getFrameCount();
	}

	/**
	 * Gets the delay.
	 *
	 * @param n the frame index
	 * @return the delay
	 */
	public int getDelay(int n) {
		// The index wraps by frame count. For example, with 5 frames n=7 gives frame 2's delay. A
		// negative n or no image gives 0.
		if(webPImage != null && n >= 0){
			return webPImage.getFrameDurations()[n % webPImage.getFrameCount()];
		}else{
			return 0;
		}
	}
	@Override
	public int getNextDelay() {
		// Returns 0 before the first advance, while framePointer is still -1.
		return getFrameCount() > 0 && framePointer >= 0? getDelay(framePointer):0;
	}
	
	/**
	 * Gets the frame count.
	 *
	 * @return the frame count
	 */
	public int getFrameCount() {
		return webPImage != null? webPImage.getFrameCount():0;
	}

	/**
	 * Gets the current frame index.
	 *
	 * @return the current frame index
	 */
	public int getCurrentFrameIndex() {
		return framePointer;
	}

	/**
	 * Reset frame index.
	 */
	public void resetFrameIndex() {
		framePointer = -1;
	}

	/**
	 * Gets the loop count.
	 *
	 * @return the loop count
	 */
	public int getLoopCount() {
		return webPImage != null? webPImage.getLoopCount():0;
	}
	
	/**
	 * Gets the next frame.
	 *
	 * @return the next frame
	 */
	public synchronized Bitmap getNextFrame() {
		// No frames, or no advance yet, is treated as a format error.
		if (status != 2 && status != 4 && (getFrameCount() <= 0 || framePointer < 0)) {
			Log.d(TAG, "Unable to decode frame" + ", frameCount=" + getFrameCount() +", framePointer="+ framePointer);
			status = 1;
		}
		// 1: format error, 2: open error, 4: cleared
		if (status == 1 || status == 2 || status == 4) {
			Log.d(TAG, "Unable to decode frame" + ", status=" + status);
			return null;
		}
		// Reached only when not in an error state. A previous decode error is cleared here.
		status = 0;
		try {
			if (processBitmap == null) {
				processBitmap = generateBitmap();
				processCanvas = new Canvas(processBitmap);
			}
			// A key frame starts from a fully transparent canvas. Otherwise the canvas keeps the
			// previous composite, minus the area the previous frame disposes.
			if (isKeyFrame(framePointer) || processBitmap == null) {
				processCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
			} else {
				// framePointer - 1 is valid here because frame 0 is always a key frame.
				AnimatedImageFrameInfo previousFrame = webPImage.getFrameInfo(framePointer - 1);
				if (previousFrame.disposalMethod == AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND) {
					disposeToBackground(processCanvas, previousFrame);
				}
			}
			AnimatedImageFrameInfo frameToRender = webPImage.getFrameInfo(framePointer);
			// NO_BLEND clears the frame's area first, so the new pixels replace the old ones
			// instead of blending over them.
			if (frameToRender.blendOperation == AnimatedImageFrameInfo.BlendOperation.NO_BLEND) {
				disposeToBackground(processCanvas, frameToRender);
			}
			
			renderFrame(framePointer, processCanvas);
			if (outputBitmap == null || outputBitmap.getWidth() != imageWidth || outputBitmap.getHeight() != imageHeight){
				outputBitmap  = generateBitmap();
			}
			// Buffer of imageWidth * imageHeight ints. For example, 100x50 gives 5000 ints. It is
			// reallocated only when the image size changes.
			if(outputBitmapPixels == null || outputBitmapPixels.length != imageWidth * imageHeight){
				outputBitmapPixels = new int[imageWidth * imageHeight];
			}
			// Copies the composite so callers never get the canvas bitmap that later frames draw
			// into. The same outputBitmap is returned on every call and is overwritten by the next
			// frame.
			processBitmap.getPixels(outputBitmapPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
			outputBitmap.setPixels(outputBitmapPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
			return outputBitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Read the stream
	 * 
	 * @param inputStream
	 *            containing WebP data.
	 * @param contentLength
	 *            Max decoding bytes from InputStream
	 * @return read status code (0 = no errors)
	 */
	@Override
	public int read(InputStream inputStream, int contentLength) {
		// A null stream or a non-positive length is reported as an open error (2). Any stream
		// passed in is closed on every path.
		if (inputStream != null && contentLength > 0) {
			byte[] array = new byte[contentLength];
			try {
				int offset = 0;
				int count;
				while (offset < contentLength && (count = inputStream.read(array, offset, contentLength - offset)) != -1) {
					offset += count;
				}
			} catch (IOException e) {
				status = 2;
				e.printStackTrace();
				return 2;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return read(array);
		} else {
			status = 2;
			return 2;
		}
	}

	/**
	 * Clear the animation, no result can be retrieved from this point.
	 */
	@Override
	public synchronized void clear() {
		// Status 4 makes getNextFrame return null until a successful read sets it back to 0.
		if(webPImage != null){
			try {
				webPImage.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		status = 4;

		if (processBitmap != null) {
			processBitmap.recycle();
			processBitmap = null;
		}

		if (tempFrameBitmap != null) {
			tempFrameBitmap.recycle();
			tempFrameBitmap = null;
		}
	}

	/**
	 * Reads WebP data.
	 * 
	 * @param array the encoded image
	 * @return read status code (0 = no errors)
	 */
	@Override
	public int read(byte[] array) {
		// Clears first, so the previous image and its working bitmaps are released before the new
		// image is loaded.
		try{
			clear();
			webPImage = WebPImage.create(array);
			imageWidth = webPImage.getWidth();
			imageHeight = webPImage.getHeight();
			// The pointer restarts at -1, so advance must run before the first getNextFrame.
			framePointer = -1;
		}catch(Throwable e){
			status = 2;
			return 2;
		}
		status = 0;
		return status;
	}
	

	/**
	 * Determine if the frame is a key frame, which will reset the canvas to transparent
	 * 
	 * @param frameIndex index of the frame
	 */
	protected boolean isKeyFrame(int frameIndex) {
		// Frame 0 has nothing to build on, so it is always a key frame.
		if (frameIndex == 0){
			return true;
		}
		AnimatedImageFrameInfo frameToRender = webPImage.getFrameInfo(frameIndex);
		AnimatedImageFrameInfo previousFrame = webPImage.getFrameInfo(frameIndex - 1);
		// An opaque replace of the whole canvas, or a previous frame that wiped the whole canvas,
		// means no earlier pixels remain.
		if ((frameToRender.blendOperation == AnimatedImageFrameInfo.BlendOperation.NO_BLEND) && isFullFrame(frameToRender)) {
			return true;
		}
		return previousFrame.disposalMethod == AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND && isFullFrame(previousFrame);
	}

	protected boolean isFullFrame(AnimatedImageFrameInfo info) {
		return (info.xOffset == 0 && info.yOffset == 0 && info.width == webPImage.getWidth() && info.height == webPImage.getHeight());
	}

	/**
	 * @param index index of the frame to render
	 * @param processCanvas canvas to draw the frame on
	 */
	protected void renderFrame(int index, Canvas processCanvas) {
		
		// The frame is disposed in finally even if rendering throws.
		WebPFrame webPFrame = webPImage.getFrame(index);
        try {
            if(webPImage.doesRenderSupportScaling()) {
				rerenderImageSupportsScaling(processCanvas, webPFrame);
			} else {
				renderImageDoesNotSupportScaling(processCanvas, webPFrame);
			}
        } finally {
        	webPFrame.dispose();
        }
		
        return;
	}

	protected void rerenderImageSupportsScaling(Canvas canvasToRender, WebPFrame frameToRender) {
		int currentFrameWidth = frameToRender.getWidth();
		int currentFrameHeight = frameToRender.getHeight();
		int frameX = frameToRender.getXOffset();
		int frameY = frameToRender.getYOffset();
		synchronized(this) {
			if(tempFrameBitmap == null) {
				// The scratch bitmap is full image size so any frame fits. It is created lazily
				// and reused across frames.
				tempFrameBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
			}
			// Erased before each render so pixels from an earlier, larger frame do not leak into
			// this one.
			tempFrameBitmap.eraseColor(Color.TRANSPARENT);
			frameToRender.renderFrame(currentFrameWidth, currentFrameHeight, tempFrameBitmap);
			canvasToRender.drawBitmap(tempFrameBitmap, frameX, frameY, null);
		}
	}
	
	protected void renderImageDoesNotSupportScaling(Canvas canvasToRender, WebPFrame frameToRender) {
		int currentFrameWidth = frameToRender.getWidth();
		int currentFrameHeight = frameToRender.getHeight();
		int frameX = frameToRender.getXOffset();
		int frameY = frameToRender.getYOffset();
		synchronized(this) {
			if(tempFrameBitmap == null) {
				tempFrameBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
			}
			tempFrameBitmap.eraseColor(Color.TRANSPARENT);
			frameToRender.renderFrame(currentFrameWidth, currentFrameHeight, tempFrameBitmap);
			
			// save/restore keeps the translation from carrying into later draws on the shared
			// canvas.
			canvasToRender.save();
			canvasToRender.translate(frameX, frameY);
			canvasToRender.drawBitmap(tempFrameBitmap, 0, 0, null);
			canvasToRender.restore();
		}
		
	}

	protected void disposeToBackground(Canvas canvasToRender, AnimatedImageFrameInfo previousFrame) {
		 // Clears the frame's rectangle. For example, xOffset 10 and width 20 clear x from 10 to
		 // 30.
		 canvasToRender.drawRect(previousFrame.xOffset, previousFrame.yOffset, previousFrame.xOffset + previousFrame.width, previousFrame.yOffset + previousFrame.height, mTransparentFillPaint);
	}

	protected Bitmap generateBitmap() {
		return Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
	}
	
}
