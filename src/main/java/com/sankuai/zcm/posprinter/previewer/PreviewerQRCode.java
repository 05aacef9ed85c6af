/*
 * Previews a QR code by encoding its content to a bitmap sized from the element's height and
 * drawing it at the element's offset.
 */
package com.sankuai.zcm.posprinter.previewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.sankuai.zcm.posprinter.content.PrinterQrCode;
import com.sankuai.zcm.posprinter.qrcode.QRCodeEncoder;
import com.sankuai.zcm.posprinter.util.LogUtil;

public class PreviewerQRCode extends AbstractPreviewer {

    private PrinterQrCode mPrinterQrCode;

    public PreviewerQRCode(PrinterQrCode printerQrCode) {
        mPrinterQrCode = printerQrCode;
    }

    @Override
    public int getHeight() {
        // Reserves the declared height, whatever size the encoded bitmap turns out to be.
        return mPrinterQrCode.height;
    }

    @Override
    public void output(Context context, Canvas canvas, int y) {
        Bitmap image = QRCodeEncoder.createQRCodeBitmap(mPrinterQrCode.content, mPrinterQrCode.height);
        if (image != null) {
            // The offset is used as given, with no adjustment to the print area.
            canvas.drawBitmap(image, mPrinterQrCode.offset, y, null);
            image.recycle();
        }
        LogUtil.d("PREVIEW_TAG", "printQrcode(" + mPrinterQrCode.offset + ", " + mPrinterQrCode.height + ", \"" + mPrinterQrCode.content + "\");");
    }
}
