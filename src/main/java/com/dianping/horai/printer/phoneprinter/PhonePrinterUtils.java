package com.dianping.horai.printer.phoneprinter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dianping.horai.base.printer.PrintUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * ESC/POS commands that PhonePrinter sends to a Bluetooth receipt printer: text in two sizes (GBK,
 * the printers' Chinese code page), alignment, bitmaps and QR codes, feed, cut and a status query;
 * and the text helpers for laying out columns (an ASCII char takes one column, any other two).
 */
public class PhonePrinterUtils {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte DLE = 0x10;
    private static final byte EOT = 0x04;
    private static final String CHARSET = "GBK";

    public static void initPrinter(PrintOutputStream out) throws IOException {
        out.write(new byte[]{ESC, '@'});
        out.flush();
    }

    public static void printNormalText(PrintOutputStream out, String text, int align) throws IOException {
        printText(out, text, align, (byte) 0x00);
    }

    public static void printBigText(PrintOutputStream out, String text, int align) throws IOException {
        printText(out, text, align, (byte) 0x11);
    }

    private static void printText(PrintOutputStream out, String text, int align, byte size) throws IOException {
        out.write(alignCommand(align));
        out.write(new byte[]{GS, '!', size});
        out.write(encode(checkPrintText(text)));
        out.write((byte) '\n');
        out.write(new byte[]{GS, '!', 0x00});
        out.flush();
    }

    public static void feedPaper(PrintOutputStream out, int lines) throws IOException {
        out.write(new byte[]{ESC, 'd', (byte) Math.max(0, Math.min(lines, 255))});
        out.flush();
    }

    public static void cutPaper(PrintOutputStream out) throws IOException {
        out.write(new byte[]{GS, 'V', 66, 0});
        out.flush();
    }

    /**
     * For printers with a built-in QR engine (GS ( k): model 2, module size 6, level M, centred.
     */
    public static void printQRCodeWithUrl(PrintOutputStream out, String url) throws IOException {
        byte[] data = encode(checkPrintText(url));
        int len = data.length + 3;
        out.write(alignCommand(PrintAlignment.MIDDLE.ordinal()));
        out.write(new byte[]{GS, '(', 'k', 4, 0, 49, 65, 50, 0});
        out.write(new byte[]{GS, '(', 'k', 3, 0, 49, 67, 6});
        out.write(new byte[]{GS, '(', 'k', 3, 0, 49, 69, 49});
        out.write(new byte[]{GS, '(', 'k', (byte) (len & 0xFF), (byte) ((len >> 8) & 0xFF), 49, 80, 48});
        out.write(data);
        out.write(new byte[]{GS, '(', 'k', 3, 0, 49, 81, 48});
        out.write((byte) '\n');
        out.flush();
    }

    /** The QR code of this text drawn as a 240-dot bitmap, centred. */
    public static void printQRCode(PrintOutputStream out, String qrCode) throws IOException {
        printBitmap(out, PrintUtils.createQRImage(checkPrintText(qrCode), 240, 240, 0), PrintAlignment.MIDDLE.ordinal());
    }

    public static void printBitmap(PrintOutputStream out, Bitmap bitmap, int align) throws IOException {
        if (bitmap == null) {
            return;
        }
        out.write(alignCommand(align));
        out.write(getBitmapCode(bitmap));
        out.write((byte) '\n');
        out.flush();
    }

    /**
     * Sends a real-time status request; a printer that still takes the bytes counts as present.
     */
    public static boolean checkStatus(PrintOutputStream out) throws IOException {
        out.write(new byte[]{DLE, EOT, 1});
        return out.flush();
    }

    /** size copies of c; empty for a size of 0 or less. */
    public static String getPlaceHolderBySize(int size, char c) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            builder.append(c);
        }
        return builder.toString();
    }

    /** The text to print: null prints as empty. */
    public static String checkPrintText(String text) {
        return text == null ? "" : text;
    }

    /** An ASCII char, one column wide; any other char takes two. */
    public static boolean isLetter(char c) {
        return c < 128;
    }

    /**
     * GS v 0 raster image: one bit a pixel, dark pixels (luminance below half) printed.
     */
    private static byte[] getBitmapCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        byte[] data = new byte[8 + bytesPerRow * height];
        data[0] = GS;
        data[1] = 'v';
        data[2] = '0';
        data[3] = 0;
        data[4] = (byte) (bytesPerRow & 0xFF);
        data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        int index = 8;
        for (int y = 0; y < height; y++) {
            for (int xByte = 0; xByte < bytesPerRow; xByte++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xByte * 8 + bit;
                    if (x < width && isDark(bitmap.getPixel(x, y))) {
                        b |= 0x80 >> bit;
                    }
                }
                data[index++] = (byte) b;
            }
        }
        return data;
    }

    private static boolean isDark(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < 128;
    }

    /** 0 left, 1 centre, 2 right (PrintAlignment ordinals). */
    private static byte[] alignCommand(int align) {
        return new byte[]{ESC, 'a', (byte) Math.max(0, Math.min(align, 2))};
    }

    private static byte[] encode(String text) {
        try {
            return text.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }
}
