/*
 * One preview line that paints the PrinterImage bitmap onto the shared preview canvas at the y the
 * caller passes. It reports the bitmap's height so the caller can place the next line.
 */
package com.sankuai.zcm.posprinter.previewer;

import android.content.Context;
import android.graphics.Canvas;

import com.sankuai.zcm.posprinter.content.PrinterImage;
import com.sankuai.zcm.posprinter.util.LogUtil;

/**
 * Draws an image line of the preview at its offset; its height is the bitmap's.
 */
public class PreviewerImage extends AbstractPreviewer {

    private PrinterImage mPrinterImage;

    public PreviewerImage(PrinterImage printerImage) {
        mPrinterImage = printerImage;
    }

    @Override
    public int getHeight() {
        // A missing bitmap takes no vertical space.
        return mPrinterImage.image == null ? 0 : mPrinterImage.image.getHeight();
    }

    @Override
    public void output(Context context, Canvas canvas, int y) {
        if (mPrinterImage.image != null) {
            // offset is the x position, and a null paint draws the bitmap unchanged.
            canvas.drawBitmap(mPrinterImage.image, mPrinterImage.offset, y, null);
        }
        // This log line is written even when there is no bitmap to draw.
        LogUtil.d(TAG, "printImage(" + mPrinterImage.offset + ", bitmap);");
    }
}
