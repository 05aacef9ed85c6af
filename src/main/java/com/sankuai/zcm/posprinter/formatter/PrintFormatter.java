/*
 * Builds printer content items for a receipt: text lines that are wrapped and then aligned left,
 * right, centre or split left-and-right, plus dividers, blank feeds, and positioned images, QR
 * codes and barcodes. Text methods measure content in half-width columns with PrintTextUtil and
 * compare it with the column capacity for the style and size. A line that fits is padded with
 * spaces to align it. Otherwise one line is cut with getNextLineText and the method recurses on
 * the rest, so each text method returns one PrinterText per printed line. Images and QR codes get
 * a pixel start offset computed from DefaultValue.PRINT_AREA_WIDTH, while barcodes carry an
 * AlignType instead. Every method is static and keeps no state.
 */
package com.sankuai.zcm.posprinter.formatter;

import android.graphics.Bitmap;

import com.sankuai.zcm.posprinter.constant.AlignType;
import com.sankuai.zcm.posprinter.constant.DefaultValue;
import com.sankuai.zcm.posprinter.content.IPrinterContent;
import com.sankuai.zcm.posprinter.content.PrinterBarcode;
import com.sankuai.zcm.posprinter.content.PrinterFeedLine;
import com.sankuai.zcm.posprinter.content.PrinterImage;
import com.sankuai.zcm.posprinter.content.PrinterQrCode;
import com.sankuai.zcm.posprinter.content.PrinterText;
import com.sankuai.zcm.posprinter.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PrintFormatter {
    /**
     * Prefix for the per-method log tags built in getQRCodeWidth.
     */
    private static final String CLASS_TAG = "PrintFormatter";

    /**
     * 获取不带排版的文字
     *
     * @param content 文字内容
     */
    @Deprecated
    public static IPrinterContent getPlainText(String content) {
        // Start position 0 with style 2 and size 1, the same defaults the one-argument align
        // methods use. The text is not measured, so content wider than a line is passed on as a
        // single item.
        return new PrinterText(0, 2, 1, content);
    }

    /**
     * 获取不带排版的文字
     *
     * @param content   文字内容
     * @param textStyle 文字样式
     * @param textSize  文字大小
     */
    @Deprecated
    public static IPrinterContent getPlainText(String content, int textStyle, int textSize) {
        // No width check and no wrapping here, unlike getLeftAlignText.
        return new PrinterText(0, textStyle, textSize, content);
    }

    /**
     * 获取左对齐文字
     *
     * @param content 文字内容
     */
    public static List<IPrinterContent> getLeftAlignText(String content) {
        return getLeftAlignText(content, 2, 1);
    }

    /**
     * 获取左对齐文字
     *
     * @param content   文字内容
     * @param textStyle 文字样式
     * @param textSize  文字大小
     */
    public static List<IPrinterContent> getLeftAlignText(String content, int textStyle, int textSize) {
        List<IPrinterContent> lineList = new ArrayList<>();

        // Width in half-width columns, where each full-width character counts as 2.
        int textLength = PrintTextUtil.getDbcLength(content);
        int maxDbcLength = PrintTextUtil.getDbcMaxLength(textStyle, textSize);

        // A text that fits exactly, with textLength equal to maxDbcLength, still takes this
        // single-line path.
        if (textLength <= maxDbcLength) {
            lineList.add(new PrinterText(
                    0,
                    textStyle, textSize, content));
            return lineList;
        }

        // With no prefix, lineText is a leading part of content, so substring(lineText.length())
        // drops exactly the characters already placed. For example, with 32 columns a 50-column
        // ASCII string gives a 32-character line and then a recursive call on the last 18
        // characters.
        String lineText = PrintTextUtil.getNextLineText(content, maxDbcLength);
        lineList.add(new PrinterText(
                0,
                textStyle, textSize, lineText));
        lineList.addAll(getLeftAlignText(
                content.substring(lineText.length()), textStyle, textSize));
        return lineList;
    }

    /**
     * 获取右对齐文字
     *
     * @param content 文字内容
     */
    public static List<IPrinterContent> getRightAlignText(String content) {
        return getRightAlignText(content, 2, 1);
    }

    /**
     * 获取右对齐文字
     *
     * @param content   文字内容
     * @param textStyle 文字样式
     * @param textSize  文字大小
     */
    public static List<IPrinterContent> getRightAlignText(String content, int textStyle, int textSize) {
        List<IPrinterContent> lineList = new ArrayList<>();

        int textLength = PrintTextUtil.getDbcLength(content);
        int maxDbcLength = PrintTextUtil.getDbcMaxLength(textStyle, textSize);

        if (textLength <= maxDbcLength) {
            // The space count equals the unused columns, so the text ends at the last column. For
            // example, with 32 columns "Total 12" (8 columns) gets 24 leading spaces.
            lineList.add(new PrinterText(
                    0,
                    textStyle, textSize, getSpace(maxDbcLength - textLength) + content));
            return lineList;
        }

        // Only the final remainder that fits gets padded on the right. Lines cut here are added
        // with no padding before the recursion handles the rest.
        String lineText = PrintTextUtil.getNextLineText(content, maxDbcLength);
        lineList.add(new PrinterText(
                0,
                textStyle, textSize, lineText));
        lineList.addAll(getRightAlignText(
                content.substring(lineText.length()), textStyle, textSize));
        return lineList;
    }

    /**
     * 左右对齐文字
     *
     * @param leftContent  左侧内容
     * @param rightContent 右侧内容
     */
    public static List<IPrinterContent> getAlignText(String leftContent, String rightContent) {
        return getAlignText(leftContent, rightContent, 2, 1);
    }

    /**
     * 左右对齐文字
     *
     * @param leftContent  左侧内容
     * @param rightContent 右侧内容
     * @param textStyle    文字样式
     * @param textSize     文字大小
     */
    public static List<IPrinterContent> getAlignText(String leftContent, String rightContent, int textStyle, int textSize) {
        List<IPrinterContent> lineList = new ArrayList<>();

        int leftLength = PrintTextUtil.getDbcLength(leftContent);
        int rightLength = PrintTextUtil.getDbcLength(rightContent);

        int maxDbcLength = PrintTextUtil.getDbcMaxLength(textStyle, textSize);

        // Both sides fit on one line, so the gap between them is filled with spaces. For example,
        // with 32 columns "Cola" (4) and "x2 6.00" (7) are joined by 21 spaces.
        if (leftLength + rightLength <= maxDbcLength) {
            String lineContent = leftContent + getSpace(maxDbcLength - leftLength - rightLength) + rightContent;
            lineList.add(new PrinterText(
                    0,
                    textStyle, textSize, lineContent));
            return lineList;
        }

        // A left side that fills a whole line leaves no room for the right side, so the right side
        // goes on its own lines below it.
        if (leftLength >= maxDbcLength && rightLength > 0) {
            lineList.addAll(getLeftAlignText(leftContent, textStyle, textSize));
            lineList.addAll(getRightAlignText(rightContent, textStyle, textSize));
            return lineList;
        }

        // leftContent is passed as the prefix, so lineText is the whole left side followed by as
        // much of the right side as still fits.
        String lineText = PrintTextUtil.getNextLineText(leftContent, rightContent, maxDbcLength);
        lineList.add(new PrinterText(
                0,
                textStyle, textSize, lineText));
        // Subtracting leftContent.length() from lineText.length() gives the count of right-side
        // characters used. The recursion replaces the left side with leftLength half-width spaces,
        // so on later calls leftContent.length() equals leftLength and the arithmetic still holds.
        // For example, with 32 columns, left "Item" and a 40-column right side give "Item" plus 28
        // characters, then 4 spaces, 16 padding spaces and the last 12 characters.
        lineList.addAll(getAlignText(getSpace(leftLength),
                rightContent.substring(lineText.length() - leftContent.length()), textStyle, textSize));
        return lineList;
    }

    /**
     * 居中文字
     *
     * @param content 文字内容
     */
    public static List<IPrinterContent> getCenterText(String content, int textStyle, int textSize) {
        List<IPrinterContent> lineList = new ArrayList<>();

        int textLength = PrintTextUtil.getDbcLength(content);
        int maxDbcLength = PrintTextUtil.getDbcMaxLength(textStyle, textSize);

        if (textLength <= maxDbcLength) {
            lineList.add(new PrinterText(
                    0,
                    textStyle, textSize, getSpace((maxDbcLength - textLength) / 2) + content));
            return lineList;
        }

        String lineText = PrintTextUtil.getNextLineText(content, maxDbcLength);
        lineList.add(new PrinterText(
                0,
                textStyle, textSize, lineText));
        lineList.addAll(getCenterText(
                content.substring(lineText.length()), textStyle, textSize));
        return lineList;
    }

    /**
     * 获取副标题文字
     *
     * @param content 文字内容
     */
    public static List<IPrinterContent> getSubTitle(String content) {
        // Uses the same defaults as the other one-argument text methods, style 2 and size 1.
        return getCenterText(content, 2, 1);
    }

    /**
     * 获取分割线
     */
    public static IPrinterContent getDivider() {
        // A fixed 24 dashes printed with style 1 and size 5. It spans a full line only where
        // getDbcMaxLength(1, 5) returns 24.
        String divider = "------------------------";
        return new PrinterText(
                0,
                1,
                5, divider);
    }

    /**
     * 获取空行
     */
    public static IPrinterContent getSpaceLine() {
        // One blank feed line.
        return new PrinterFeedLine(1);
    }

    /**
     * 获取空行
     *
     * @param lineCount 空行数量
     */
    public static IPrinterContent getSpaceLine(int lineCount) {
        return new PrinterFeedLine(lineCount);
    }

    /**
     * 获取底部边距
     */
    public static IPrinterContent getMarginBottom() {
        // Five blank feed lines, used as space at the end of a print.
        return new PrinterFeedLine(5);
    }

    /**
     * 获取左对齐图片
     *
     * @param bitmap 图片 Bitmap
     */
    public static IPrinterContent getLeftAlignImage(Bitmap bitmap) {
        // A null bitmap gives null instead of a content item, so callers must drop nulls before
        // adding the result to a content list.
        if (bitmap != null) {
            return new PrinterImage(0, bitmap);
        }
        return null;
    }

    /**
     * 获取居中对齐图片
     *
     * @param bitmap 图片 Bitmap
     */
    public static IPrinterContent getCenterImage(Bitmap bitmap) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            // 可打印区域宽度为 384px
            int startPos = DefaultValue.PRINT_AREA_WIDTH > width
                    ? (DefaultValue.PRINT_AREA_WIDTH - width) / 2 : 0;
            return new PrinterImage(startPos, bitmap);
        }
        return null;
    }

    /**
     * 获取右对齐图片
     *
     * @param bitmap 图片 Bitmap
     */
    public static IPrinterContent getRightAlignImage(Bitmap bitmap) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            // For example, with a 384px area a 200px image starts at 184, so its right edge meets
            // the end of the area.
            int startPos = DefaultValue.PRINT_AREA_WIDTH > width
                    ? DefaultValue.PRINT_AREA_WIDTH - width : 0;
            return new PrinterImage(startPos, bitmap);
        }
        return null;
    }

    /**
     * 获取左对齐二维码
     *
     * @param width   二维码宽度
     * @param content 二维码内容
     */
    public static IPrinterContent getLeftAlignQRCode(int width, String content) {
        // The width is clamped to the print area before positioning, so the start offsets below
        // are never negative for a width that is too large.
        width = getQRCodeWidth(width);
        return new PrinterQrCode(0, width, content);
    }

    /**
     * 获取居中二维码
     *
     * @param width   二维码宽度
     * @param content 二维码内容
     */
    public static IPrinterContent getCenterQRCode(int width, String content) {
        width = getQRCodeWidth(width);
        // For example, with a 384px area a width of 200 gives an offset of 92. A clamped width of
        // 384 gives 0.
        return new PrinterQrCode((DefaultValue.PRINT_AREA_WIDTH - width) / 2, width, content);
    }

    /**
     * 获取右对齐二维码
     *
     * @param width   二维码宽度
     * @param content 二维码内容
     */
    public static IPrinterContent getRightAlignQRCode(int width, String content) {
        width = getQRCodeWidth(width);
        return new PrinterQrCode(DefaultValue.PRINT_AREA_WIDTH - width, width, content);
    }

    /**
     * 获取左对齐条形码
     *
     * @param height      条形码高度
     * @param content     条形码内容
     * @param barcodeType 条形码类型
     * @param hriPosition 可读文字位置
     */
    public static IPrinterContent getLeftAlignBarcode(int height, String content, int barcodeType, int hriPosition) {
        // No pixel offset is computed for barcodes. Alignment is passed on as an AlignType value.
        return new PrinterBarcode(height, content, barcodeType, hriPosition, AlignType.LEFT);
    }

    /**
     * 获取居中条形码
     *
     * @param height      条形码高度
     * @param content     条形码内容
     * @param barcodeType 条形码类型
     * @param hriPosition 可读文字位置
     */
    public static IPrinterContent getCenterBarcode(int height, String content, int barcodeType, int hriPosition) {
        return new PrinterBarcode(height, content, barcodeType, hriPosition, AlignType.CENTER);
    }

    /**
     * 获取右对齐条形码
     *
     * @param height      条形码高度
     * @param content     条形码内容
     * @param barcodeType 条形码类型
     * @param hriPosition 可读文字位置
     */
    public static IPrinterContent getRightAlignBarcode(int height, String content, int barcodeType, int hriPosition) {
        return new PrinterBarcode(height, content, barcodeType, hriPosition, AlignType.RIGHT);
    }

    /**
     * 获取字符串半角长度（全角字符长度为 2）
     *
     * @param content 文字内容
     * @deprecated 使用 {@link PrintTextUtil#getDbcLength(String)} 代替
     */
    @Deprecated
    public static int getDbcLength(String content) {
        return PrintTextUtil.getDbcLength(content);
    }

    /**
     * 判断字符为半角字符
     *
     * @param c char 字符
     * @deprecated 使用 {@link PrintTextUtil#isDbcCase(char)} 代替
     */
    @Deprecated
    public static boolean isDbcCase(char c) {
        return PrintTextUtil.isDbcCase(c);
    }

    /**
     * 获取单行文字最大长度（半角长度）
     *
     * @param textStyle 文字样式
     * @param textSize  文字大小
     * @deprecated 使用 {@link PrintTextUtil#getDbcMaxLength(int, int)} 代替
     */
    @Deprecated
    public static int getDbcMaxLength(int textStyle, int textSize) {
        return PrintTextUtil.getDbcMaxLength(textStyle, textSize);
    }

    /**
     * 获取指定数目的空格
     *
     * @param length 空格数量
     */
    private static String getSpace(int length) {
        // A zero or negative length gives an empty string, so callers can pass a computed gap of
        // zero without a check.
        StringBuilder spaceBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            spaceBuilder.append(" ");
        }
        return spaceBuilder.toString();
    }

    private static int getQRCodeWidth(int width) {
        final String TAG = CLASS_TAG + "-getQRCodeWidth";
        // Only oversized widths are changed. The value is reduced to the print area width after a
        // warning is logged.
        if (width > DefaultValue.PRINT_AREA_WIDTH) {
            LogUtil.w(TAG, "二维码尺寸（" + width + "px）超出可打印区域：384px");
            width = DefaultValue.PRINT_AREA_WIDTH;
        }
        return width;
    }

}
