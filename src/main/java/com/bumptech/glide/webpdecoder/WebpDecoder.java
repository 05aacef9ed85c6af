/*
 * Thin wrapper over AnimatedWebpDecoder. setData parses the encoded bytes and puts the frame
 * pointer at -1, then advance and getNextFrame step through frames and render them. The remaining
 * methods pass frame counts, delays, sizes and status straight through.
 */
package com.bumptech.glide.webpdecoder;

import android.graphics.Bitmap;

import com.dianping.animated.webp.AnimatedWebpDecoder;

public class WebpDecoder {

	private static final String TAG = "WebpDecoder";
	private AnimatedWebpDecoder decoder = new AnimatedWebpDecoder();


	private byte[] data;

	/**
	 * Only the first non-null array is parsed; later calls leave the image and frame pointer
	 * unchanged.
	 */
	public void setData(byte[] rawData) {
		if(data == null){
			this.data = rawData;
			decoder.read(rawData);
		}
	}

	public int getFrameCount() {
		return decoder.getFrameCount();
	}


	/**
	 * Returns the wrapped decoder's reused output bitmap, which the next call overwrites unless
	 * the image size has changed.
	 */
	public synchronized Bitmap getNextFrame() {
		 
		 return decoder.getNextFrame();

	}

	

	public int getCurrentFrameIndex() {
		return decoder.getCurrentFrameIndex();
	}


	public void advance() {
		decoder.advance();
	}


	public int getWidth() {
		return decoder.getWidth();
	}

	public int getHeight() {
		return decoder.getHeight();
	}

	public int getDelay(int n) {
		return decoder.getDelay(n);
	}


	public int getNextDelay() {
		return decoder.getNextDelay();
	}


	public void resetFrameIndex() {
		decoder.resetFrameIndex();
	}


	public int getLoopCount() {
		return decoder.getLoopCount();
	}


	public int getStatus() {
		return decoder.getStatus();
	}


	public void clear() {
		decoder.clear();
	}

}
