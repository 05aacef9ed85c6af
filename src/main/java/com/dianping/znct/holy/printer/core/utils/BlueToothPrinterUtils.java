/*
 * Builds text commands for a label printer and writes them to a PrintOutputStream as encoded
 * bytes. init sends the size, gap, direction and density settings. printText places one row of
 * text, and doPrint sends the print command followed by the clear sequence. Each write goes
 * through encode, which rejects null or empty strings before any bytes reach the stream.
 */
package com.dianping.znct.holy.printer.core.utils;

import android.text.TextUtils;

import com.dianping.znct.holy.printer.core.PrintOutputStream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;

public class BlueToothPrinterUtils {

    private static final String CLEAR = "";

    private static final String CHINESE_FONT = "";

    private static final String ENCODING = "";

    private static final int CHAR_SIZE = 24;
    private static final int HALF_CHAR_SIZE = 12;

    private static final int LABEL_WIDTH = 40;
    private static final int LABEL_HEIGHT = 30;
    private static final int LABEL_GAP = 2;
    private static final int DIRECTION_NORMAL = 1;
    private static final int DIRECTION_REVERSE = 0;
    private static final int LABEL_DENSITY = 15;

    public static void init(PrintOutputStream printOutputStream) throws IOException {
        printOutputStream.write(
                encode("SIZE " + LABEL_WIDTH+CHINESE_FONT + LABEL_HEIGHT + CHINESE_FONT + "\n" +
                "GAP " + LABEL_GAP + CHINESE_FONT + "DIRECTION " + DIRECTION_NORMAL + "\n" +
                "DENSITY " + LABEL_DENSITY + "\n" + CHINESE_FONT + "\n"));
    }

    public static void getPrinterStatus(PrintOutputStream printOutputStream) throws IOException {
        printOutputStream.write(encode(""));
        doClear(printOutputStream);
    }

    /**
     * Only rows 0 to 8 are accepted, and anything else throws InvalidParameterException. The row
     * becomes the y coordinate through transferY while x stays 0, and content is placed between
     * double quotes as given.
     */
    public static void printText(PrintOutputStream printOutputStream, String content, int contentSize, int position) throws IOException {
        if (position < 0 || position > 8) {
            throw new InvalidParameterException("position must be between 0 and 8");
        }

        printOutputStream.write(encode("TEXT 0," + transferY(position)
                + CHINESE_FONT + contentSize + "," + contentSize + ",\"" + content + "\""));
    }

    public static void doPrint(PrintOutputStream printOutputStream) throws IOException {
        printOutputStream.write(encode("PRINT 1,1\n"));
        doClear(printOutputStream);
    }

    private static void doClear(PrintOutputStream printOutputStream) throws IOException {
        printOutputStream.write(encode(CLEAR));
    }

    /**
     * Throws InvalidParameterException for null or empty input, and UnsupportedEncodingException
     * when the JVM does not support the ENCODING charset name.
     */
    private static byte[] encode(String data) throws InvalidParameterException, UnsupportedEncodingException {
        if (TextUtils.isEmpty(data)) {
            throw new InvalidParameterException("input must not be empty");
        }
        return data.getBytes(ENCODING);
    }

    /**
     * Row n maps to CHAR_SIZE times n plus half a character: row 0 gives 12, row 3 gives 84 and
     * row 8 gives 204.
     */
    private static int transferY(int position) {
        return CHAR_SIZE * position + HALF_CHAR_SIZE;
    }
}
