/*
 * Turns print requests into ESC/POS byte sequences and writes them to a PrintOutputStream,
 * flushing after each command so every call reaches the printer on its own. Text calls set the
 * alignment and character size, write the GBK bytes and a newline, then reset the size. Images
 * become one GS v 0 raster block built by getBitmapCode. QR codes are either rendered by the
 * printer from a URL or sent as a bitmap. ESC @ in initPrinter resets the printer's modes.
 */
package com.dianping.znct.holy.printer.core.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dianping.znct.holy.printer.core.PrintOutputStream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * ESC/POS commands for the socket and USB receipt printers: text in three sizes (GBK, the printers'
 * Chinese code page), alignment, feed, cut, status query and raster bitmaps.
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

    /**
     * Normal width, double height.
     */
    public static void print1x2Text(PrintOutputStream out, String text, int align) throws IOException {
        printText(out, text, align, (byte) 0x01);
    }

    /**
     * The size byte of GS ! uses its high nibble for width and its low nibble for height, so 0x11
     * doubles both and 0x01 doubles only the height. Null text prints an empty line.
     */
    private static void printText(PrintOutputStream out, String text, int align, byte size) throws IOException {
        out.write(alignCommand(align));
        out.write(new byte[]{GS, '!', size});
        out.write(encode(text == null ? "" : text));
        out.write((byte) '\n');
        // Resets to normal size after the newline, so this line's size does not carry over to
        // output written later by other calls.
        out.write(new byte[]{GS, '!', 0x00});
        out.flush();
    }

    public static void feedPaper(PrintOutputStream out, int lines) throws IOException {
        // The count travels as a single byte, so it is clamped to 0..255: 300 lines feed 255, and
        // a negative count feeds none.
        out.write(new byte[]{ESC, 'd', (byte) Math.max(0, Math.min(lines, 255))});
        out.flush();
    }

    public static void cutPaper(PrintOutputStream out) throws IOException {
        out.write(new byte[]{GS, 'V', 66, 0});
        out.flush();
    }

    /**
     * Printers with a built-in QR engine (GS ( k): model 2, module size 6, level M, then print.
     */
    public static void printQRCodeWithUrl(PrintOutputStream out, String url) throws IOException {
        byte[] data = encode(url == null ? "" : url);
        // pL/pH of the store command count the three bytes 49 80 48 as well as the data: a 20-byte
        // URL gives len 23, sent as 23 and 0.
        int len = data.length + 3;
        out.write(alignCommand(1));
        out.write(new byte[]{GS, '(', 'k', 4, 0, 49, 65, 50, 0});
        out.write(new byte[]{GS, '(', 'k', 3, 0, 49, 67, 6});
        out.write(new byte[]{GS, '(', 'k', 3, 0, 49, 69, 49});
        out.write(new byte[]{GS, '(', 'k', (byte) (len & 0xFF), (byte) ((len >> 8) & 0xFF), 49, 80, 48});
        out.write(data);
        // The print function (81) comes only after the data is stored; until then the symbol sits
        // in the printer's buffer.
        out.write(new byte[]{GS, '(', 'k', 3, 0, 49, 81, 48});
        out.write((byte) '\n');
        out.flush();
    }

    public static void printQRCode(PrintOutputStream out, Bitmap qrcode) throws IOException {
        printBitmap(out, qrcode, 1);
    }

    public static void printBitmap(PrintOutputStream out, Bitmap bitmap, int align) throws IOException {
        // A null bitmap writes nothing at all, not even the alignment or the newline.
        if (bitmap == null) {
            return;
        }
        out.write(alignCommand(align));
        out.write(getBitmapCode(bitmap));
        out.write((byte) '\n');
        out.flush();
    }

    /**
     * Sends a real-time status request; a printer that still takes bytes counts as present.
     */
    public static boolean checkStatus(PrintOutputStream out) throws IOException {
        // No reply is read; the result is only what PrintOutputStream.flush reports for these
        // three bytes.
        out.write(new byte[]{DLE, EOT, 1});
        return out.flush();
    }

    /**
     * GS v 0 raster image: one bit a pixel, dark pixels (luminance below half) printed.
     */
    public static byte[] getBitmapCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rows are padded to whole bytes: a 10-pixel-wide image gives 2 bytes a row with its last
        // 6 bits always 0, and 384 pixels give 48.
        int bytesPerRow = (width + 7) / 8;
        byte[] data = new byte[8 + bytesPerRow * height];
        data[0] = GS;
        data[1] = 'v';
        data[2] = '0';
        data[3] = 0;
        // Width in bytes and height in dots are sent low byte first, so a height of 300 goes out
        // as 44, 1.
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
                        // Bit 7 holds the leftmost pixel of each group of eight: the first pixel
                        // of the group sets 0x80 and the eighth sets 0x01.
                        b |= 0x80 >> bit;
                    }
                }
                data[index++] = (byte) b;
            }
        }
        return data;
    }

    private static boolean isDark(int pixel) {
        // Pixels less than half opaque count as paper, so a transparent background prints white
        // whatever its colour.
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        // Weighted luminance 0..255 with Rec. 601 weights: pure red (255,0,0) gives 76 and prints,
        // while mid grey 128 gives 128 and does not.
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < 128;
    }

    /**
     * 0 left, 1 centre, 2 right (PrintAlignment ordinals).
     */
    private static byte[] alignCommand(int align) {
        // Out-of-range values are clamped: 5 aligns right, and -1 aligns left.
        return new byte[]{ESC, 'a', (byte) Math.max(0, Math.min(align, 2))};
    }

    private static byte[] encode(String text) {
        try {
            return text.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            // If the runtime lacks GBK, the text still goes out in the platform default encoding
            // rather than failing.
            return text.getBytes();
        }
    }
}
