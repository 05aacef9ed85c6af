/*
 * Draws a one-dimensional barcode on a preview canvas in the same way the printer's image-based
 * barcode path does. The content is encoded to a bitmap and placed by alignment or by the given
 * offset. A human-readable text line can be added above it, below it, or both. getHeight reports
 * the vertical space needed so the caller can stack elements, and output draws at the y it is
 * given; the two must agree on how many text lines are added.
 */
package com.sankuai.zcm.posprinter.previewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.sankuai.zcm.posprinter.constant.AlignType;
import com.sankuai.zcm.posprinter.constant.DefaultValue;
import com.sankuai.zcm.posprinter.content.PrinterBarcode;
import com.sankuai.zcm.posprinter.content.PrinterText;
import com.sankuai.zcm.posprinter.formatter.PrintTextUtil;
import com.sankuai.zcm.posprinter.qrcode.QRCodeEncoder;
import com.sankuai.zcm.posprinter.qrcode.QRCodeUtil;
import com.sankuai.zcm.posprinter.util.LogUtil;

public class PreviewerBarcode extends AbstractPreviewer {

    private PrinterBarcode mPrinterBarcode;

    public PreviewerBarcode(PrinterBarcode printerBarcode) {
        this.mPrinterBarcode = printerBarcode;
    }

    /**
     * Each text line adds DefaultValue.LINE_HEIGHT, and unknown positions fall back to the bare
     * barcode height.
     */
    @Override
    public int getHeight() {
        // hriPosition: 1 = no text, 2 = above, 3 = below, 4 = above and below
        switch (mPrinterBarcode.hriPosition) {
            case 1:
                return mPrinterBarcode.height;

            case 2:
            case 3:
                return mPrinterBarcode.height + DefaultValue.LINE_HEIGHT;

            case 4:
                return mPrinterBarcode.height + DefaultValue.LINE_HEIGHT * 2;

            default:
                return mPrinterBarcode.height;
        }
    }

    @Override
    public void output(Context context, Canvas canvas, int y) {
        BarcodeFormat format = QRCodeUtil.convertFormat(mPrinterBarcode.barcodeType);
        Bitmap image = QRCodeEncoder.createBarcodeBitmap(mPrinterBarcode.content, format, mPrinterBarcode.height);
        // A null bitmap, for example when encoding fails, leaves the canvas untouched.
        if (image == null) {
            return;
        }
        int imageWidth = image.getWidth();
        int offset = mPrinterBarcode.offset;
        // align: 2 = center, 3 = right, on a 384px wide paper
        if (mPrinterBarcode.align == AlignType.CENTER) {
            // For example, a 200 px image on a 384 px area gets offset 92 when centered, or 184
            // when right aligned.
            offset = (DefaultValue.PRINT_AREA_WIDTH - imageWidth) / 2;
        } else if (mPrinterBarcode.align == AlignType.RIGHT) {
            offset = DefaultValue.PRINT_AREA_WIDTH - imageWidth;
        }
        // An image wider than the print area gives a negative offset, which is clamped so the
        // image starts at the left edge.
        if (offset < 0) {
            offset = 0;
        }
        if (mPrinterBarcode.hriPosition == 1) {
            canvas.drawBitmap(image, offset, y, null);
            image.recycle();
            LogUtil.d("PREVIEW_TAG", "printImage(" + offset + ", image);");
            return;
        }

        // Centers the text on the barcode: offset 92, image width 200 and text width 120 give 92 +
        // 100 - 60 = 132.
        int textWidth = PrintTextUtil.getWidth(mPrinterBarcode.content, 2, 1);
        int textOffset = offset + imageWidth / 2 - textWidth / 2;
        if (textOffset < 0) {
            textOffset = 0;
        }
        // One text element serves both lines, so its wrapped layout is computed only once.
        PreviewerText previewerText = new PreviewerText(new PrinterText(textOffset, 2, 1, mPrinterBarcode.content));
        if (mPrinterBarcode.hriPosition == 2 || mPrinterBarcode.hriPosition == 4) {
            previewerText.output(context, canvas, y);
            y += DefaultValue.LINE_HEIGHT;
        }
        canvas.drawBitmap(image, offset, y, null);
        image.recycle();
        // Moves y past the bitmap so that text below starts directly under the image.
        y += image.getHeight();
        LogUtil.d("PREVIEW_TAG", "printImage(" + offset + ", image);");
        if (mPrinterBarcode.hriPosition == 3 || mPrinterBarcode.hriPosition == 4) {
            previewerText.output(context, canvas, y);
        }
    }
}
