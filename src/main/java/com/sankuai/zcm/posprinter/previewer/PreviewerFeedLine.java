/*
 * Previews a paper feed as blank vertical space: nothing is drawn and only height is reserved.
 */
package com.sankuai.zcm.posprinter.previewer;

import android.content.Context;
import android.graphics.Canvas;

import com.sankuai.zcm.posprinter.content.PrinterFeedLine;
import com.sankuai.zcm.posprinter.util.LogUtil;

public class PreviewerFeedLine extends AbstractPreviewer {

    private static final int DEFAULT_LINE_HEIGHT = 33;

    private PrinterFeedLine mPrinterFeedLine;

    public PreviewerFeedLine(PrinterFeedLine printerFeedLine) {
        this.mPrinterFeedLine = printerFeedLine;
    }

    @Override
    public int getHeight() {
        // Uses a fixed 33 px per fed line, so 3 lines reserve 99 px.
        return mPrinterFeedLine.getLineNumber() * DEFAULT_LINE_HEIGHT;
    }

    @Override
    public void output(Context context, Canvas canvas, int y) {
        // The gap comes only from getHeight; output just logs.
        LogUtil.d("PREVIEW_TAG", "feedLine(" + mPrinterFeedLine.getLineNumber() + ");");
    }
}
