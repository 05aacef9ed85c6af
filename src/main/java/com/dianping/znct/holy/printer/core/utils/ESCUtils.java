/*
 * Holds byte sequences and helpers for ESC/POS-style receipt printers: command bytes built from
 * the ESC and GS control codes, a solid black raster buffer, array concatenation and a QR code
 * write. Most helpers only return arrays for callers to combine and write. printQRCodeWithUrl
 * instead writes straight to the given PrintOutputStream.
 */
package com.dianping.znct.holy.printer.core.utils;

import com.dianping.znct.holy.printer.core.PrintOutputStream;

import java.io.IOException;

public final class ESCUtils {

    /**
     * ASCII ESC (27) and GS (29), the lead bytes of ESC/POS commands.
     */
    private static final byte ESC = 27;

    private static final byte GS = 29;

    public static final int MAX_TEXT_LEN = 32;

    public static final int BITMAP_MAX_WIDTH = 280;

    public static final int PRINT_MAX_WIDTH = 380;

    /**
     * ESC followed by '@', the ESC/POS printer reset command.
     */
    public static final byte[] INIT = new byte[]{ESC, '@'};

    public static final byte[] INIT_CLEAN = new byte[]{};

    /**
     * A single line feed byte (10).
     */
    public static final byte[] FEED_LINE = new byte[]{10};

    public static final byte[] ESC_ALIGN_LEFT = new byte[]{};

    public static final byte[] ESC_ALIGN_CENTER = new byte[]{};

    public static final byte[] ESC_ALIGN_RIGHT = new byte[]{};

    public static final byte[] CUT = new byte[]{};

    public static final byte[] CHECK_STATUS = new byte[]{};

    public static byte[] boldOn() {
        return new byte[]{};
    }

    public static byte[] boldOff() {
        return new byte[]{};
    }

    public static final byte[] TEXT_SIZE_NORMAL = new byte[]{};

    public static final byte[] TEXT_SIZE_BIG = new byte[]{};

    public static final byte[] TEXT_SIZE_1x2 = new byte[]{};

    public static final byte[] TEXT_SIZE_2x1 = new byte[]{};

    public static byte[] underlineWithOneDotWidthOn() {
        return new byte[]{};
    }

    public static byte[] underlineOff() {
        return new byte[]{};
    }

    public static final byte[] TEXT_BLOD = new byte[]{};

    public static byte[] alignCenter() {
        return new byte[]{};
    }

    /**
     * Layout is bytes-per-line in two bytes, then height in two bytes, low byte first. Next come
     * height rows of 0xff bytes, with every dot set, then two zero bytes. Example: width 20 and
     * height 10 give (19)/8+1 = 3 bytes per line, header 3,0,10,0, 30 data bytes and 36 bytes in
     * total. Header values above 65535 lose their high bits.
     */
    public static byte[] initBlackBlock(int height, int width) {
        int bytePerLine = (width - 1) / 8 + 1;
        byte[] bytes = new byte[height * bytePerLine + 6];
        bytes[0] = (byte) bytePerLine;
        bytes[1] = (byte) (bytePerLine >> 8);
        bytes[2] = (byte) height;
        bytes[3] = (byte) (height >> 8);
        int index = 4;
        for (int y = 0; y < height; y++) {
            for (int i = 0; i < bytePerLine; i++) {
                bytes[index] = (byte) 0xff;
                index++;
            }
        }
        bytes[index] = 0;
        bytes[index + 1] = 0;
        return bytes;
    }

    public static byte[] printBitmap(byte[] bitmap) {
        return byteMerger(new byte[]{}, bitmap);
    }

    /**
     * Returns a new array holding first followed by second, leaving both inputs unchanged; a null
     * argument throws NullPointerException.
     */
    public static byte[] byteMerger(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    public static void printQRCodeWithUrl(PrintOutputStream stream, String qrCodeUrl) throws IOException {
        stream.write(new byte[]{});
        // getBytes() without a charset encodes the URL with the platform default charset.
        stream.write(qrCodeUrl.getBytes());
        stream.write(new byte[]{});
    }

    public static byte getESC() {
        return ESC;
    }

    public static byte getGS() {
        return GS;
    }

}
