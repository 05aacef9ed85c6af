/*
 * Turns generic print content objects into calls on the device-level print methods that subclasses
 * implement. Feed lines, text, QR codes and images pass through with small adjustments, such as
 * blank text becoming a space or an oversized QR code being pulled back into the print area.
 * Barcodes that are not left aligned are rendered locally to a bitmap, positioned, and printed as
 * an image with optional text lines. Left-aligned barcodes go through printBarcode, which a
 * subclass may send straight to the device.
 */
package com.sankuai.zcm.posprinter.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.sankuai.zcm.posprinter.constant.AlignType;
import com.sankuai.zcm.posprinter.constant.DefaultValue;
import com.sankuai.zcm.posprinter.content.IPrinterContent;
import com.sankuai.zcm.posprinter.content.PrinterBarcode;
import com.sankuai.zcm.posprinter.content.PrinterFeedLine;
import com.sankuai.zcm.posprinter.content.PrinterImage;
import com.sankuai.zcm.posprinter.content.PrinterQrCode;
import com.sankuai.zcm.posprinter.content.PrinterText;
import com.sankuai.zcm.posprinter.formatter.PrintTextUtil;
import com.sankuai.zcm.posprinter.qrcode.QRCodeEncoder;
import com.sankuai.zcm.posprinter.qrcode.QRCodeUtil;
import com.sankuai.zcm.posprinter.util.LogUtil;

public abstract class AbstractPrinter implements IPrinter {

    /**
     * Content of any other type, including null, is silently ignored, and errors from the device
     * calls propagate as RemoteException.
     */
    public void print(IPrinterContent content) throws RemoteException {
        if (content instanceof PrinterFeedLine) {
            PrinterFeedLine printerFeedLine = (PrinterFeedLine) content;
            feedLine(printerFeedLine.getLineNumber());
            LogUtil.d("PRINT_TAG", "feedLine(" + printerFeedLine.getLineNumber() + ");");
        } else if (content instanceof PrinterText) {
            PrinterText printerText = (PrinterText) content;
            if (TextUtils.isEmpty(printerText.content)) {
                // Writes the space back into the content object, so the caller sees the change.
                printerText.content = " ";
            }
            printText(printerText.offset, printerText.fontType, printerText.fontScale, printerText.content);
            LogUtil.d("PRINT_TAG", "printText(" + printerText.offset + ", " + printerText.fontType + ", " + printerText.fontScale + ", \"" + printerText.content + "\");");
        } else if (content instanceof PrinterBarcode) {
            PrinterBarcode printerBarcode = (PrinterBarcode) content;
            // align 1 (left) goes straight to the device, other alignments are rendered as an image
            if (printerBarcode.align == AlignType.LEFT) {
                LogUtil.d("PRINT_TAG", "TRY printBarcode(" + printerBarcode.offset + ", " + printerBarcode.height + ", \"" + printerBarcode.content + "\", " + printerBarcode.barcodeType + ", " + printerBarcode.hriPosition + ");");
                // Calls the overridable public overload: a subclass that sends it to the device
                // prints a native barcode, and otherwise the image path below is used.
                printBarcode(printerBarcode.offset, printerBarcode.height, printerBarcode.content, printerBarcode.barcodeType, printerBarcode.hriPosition);
            } else {
                printBarcode(printerBarcode);
            }
        } else if (content instanceof PrinterQrCode) {
            PrinterQrCode printerQrcode = (PrinterQrCode) content;
            int offset = printerQrcode.offset;
            int height = printerQrcode.height;
            // Keeps the square inside the print area. With offset 300 and size 120 on a 384 px
            // area, the code moves to offset 264; a size of 400 is cut to 384 at offset 0.
            if (offset + height > DefaultValue.PRINT_AREA_WIDTH) {
                LogUtil.w("PRINT_TAG", "二维码偏移量+尺寸（" + offset + "+" + height + " px）超出可打印区域：384px");
                if (height >= DefaultValue.PRINT_AREA_WIDTH) {
                    offset = 0;
                    height = DefaultValue.PRINT_AREA_WIDTH;
                } else {
                    offset = DefaultValue.PRINT_AREA_WIDTH - height;
                }
            }

            printQRCode(offset, height, printerQrcode.content);
            LogUtil.d("PRINT_TAG", "printQRCode(" + offset + ", " + height + ", \"" + printerQrcode.content + "\");");
        } else if (content instanceof PrinterImage) {
            PrinterImage printerImage = (PrinterImage) content;
            printImage(printerImage.offset, printerImage.image);
            // The bitmap is recycled once it has been handed over, so the caller must not reuse it
            // after print.
            if (printerImage.image != null && !printerImage.image.isRecycled()) {
                printerImage.image.recycle();
            }
            LogUtil.d("PRINT_TAG", "printImage(" + printerImage.offset + ", image);");
        }
    }

    /**
     * Default for subclasses with no device barcode call: the arguments are wrapped in a content
     * object and rendered as an image.
     */
    @Override
    public void printBarcode(int offset, int height, String content, int barcodeType, int position) throws RemoteException {
        printBarcode(new PrinterBarcode(offset, height, content, barcodeType, position));
    }

    private void printBarcode(PrinterBarcode printerBarcode) throws RemoteException {
        // Zero or negative heights and empty content print nothing.
        if (printerBarcode.height <= 0 || TextUtils.isEmpty(printerBarcode.content)) {
            return;
        }
        // round the height up to a multiple of 8
        if (printerBarcode.height % 8 != 0) {
            // For example, 50 becomes 56, and the rounded value is stored back into the content
            // object.
            printerBarcode.height = (printerBarcode.height + 7) / 8 * 8;
        }
        BarcodeFormat format = QRCodeUtil.convertFormat(printerBarcode.barcodeType);
        Bitmap image = QRCodeEncoder.createBarcodeBitmap(printerBarcode.content, format, printerBarcode.height);
        // If encoding fails, the call ends without printing anything.
        if (image == null) {
            return;
        }
        int imageWidth = image.getWidth();
        int offset = printerBarcode.offset;
        if (printerBarcode.align == AlignType.CENTER) {
            offset = (DefaultValue.PRINT_AREA_WIDTH - imageWidth) / 2;
        } else if (printerBarcode.align == AlignType.RIGHT) {
            offset = DefaultValue.PRINT_AREA_WIDTH - imageWidth;
        }
        if (offset < 0) {
            offset = 0;
        }
        // Text is centered on the barcode and clamped to the left edge, measured with font type 2
        // at scale 1, the same values later passed to printText.
        int textOffset = 0;
        if (printerBarcode.hriPosition != 1) {
            int textWidth = PrintTextUtil.getWidth(printerBarcode.content, 2, 1);
            textOffset = offset + imageWidth / 2 - textWidth / 2;
            if (textOffset < 0) {
                textOffset = 0;
            }
        }
        // The order of calls sets the order on paper: text above is sent before the image, and
        // text below after it.
        if (printerBarcode.hriPosition == 2 || printerBarcode.hriPosition == 4) {
            printText(textOffset, 2, 1, printerBarcode.content);
            LogUtil.d("PRINT_TAG", "printText(" + textOffset + ", 2, 1, \"" + printerBarcode.content + "\");");
        }
        printImage(offset, image);
        // The bitmap is recycled as soon as printImage returns, so a subclass must finish using it
        // within that call.
        image.recycle();
        LogUtil.d("PRINT_TAG", "printImage(" + offset + ", image);");
        if (printerBarcode.hriPosition == 3 || printerBarcode.hriPosition == 4) {
            printText(textOffset, 2, 1, printerBarcode.content);
            LogUtil.d("PRINT_TAG", "printText(" + textOffset + ", 2, 1, \"" + printerBarcode.content + "\");");
        }
    }
}
