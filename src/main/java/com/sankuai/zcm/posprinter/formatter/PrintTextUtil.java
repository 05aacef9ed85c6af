/*
 * Measures text in half-width columns, converts a pixel width into a column count, and cuts one
 * printable line from a string. getDbcLength counts each character as 1 or 2 columns using
 * isDbcCase. getDbcMaxLength divides the pixels left after a margin by a pixel width per column
 * that depends on style and size. getNextLineText uses both so that a full-width character is
 * never split across the end of a line. The wrapping in PrintFormatter depends on these staying
 * consistent.
 */
package com.sankuai.zcm.posprinter.formatter;

import android.text.TextUtils;

import com.sankuai.zcm.posprinter.constant.DefaultValue;
import com.sankuai.zcm.posprinter.constant.FontType;

/**
 * @description: 文字处理工具类
 */
public class PrintTextUtil {

    /**
     * 获取字符串半角长度（全角字符长度为 2）
     *
     * @param content 文字内容
     */
    public static int getDbcLength(String content) {
        int length = 0;
        // Characters below 32, such as '\n', count as 2 columns. A null content throws
        // NullPointerException.
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            length += isDbcCase(c) ? 1 : 2;
        }
        return length;
    }

    /**
     * 获取字符串打印宽度（按像素计算）
     *
     * @param content   字符串
     * @param textStyle 字符样式
     * @param textSize  字符大小
     */
    public static int getWidth(String content, int textStyle, int textSize) {
        // For example, "AB中" is 4 columns; with 12px columns that is 48px, and size 5 doubles it
        // to 96px.
        int width = getDbcLength(content);
        if (textStyle == FontType.FONT_TYPE_1) {
            width *= 8;
        } else {
            width *= 12;
        }
        if ((textSize >= 4)
                && (textSize <= 6)) {
            width *= 2;
        }
        if ((textSize >= 7)
                && (textSize <= 9)) {
            width *= 3;
        }
        return width;
    }

    /**
     * 判断字符为半角字符
     *
     * @param c char 字符
     */
    public static boolean isDbcCase(char c) {
        // Half-width means printable ASCII from 32 to 127, or the halfwidth forms block U+FF61 to
        // U+FF9F. Everything else counts as full-width.
        return (c >= 32 && c <= 127)
                || (c >= 65377 && c <= 65439);
    }

    /**
     * 获取单行文字最大长度（半角长度）
     *
     * @param textStyle 文字样式
     * @param textSize  文字大小
     */
    public static int getDbcMaxLength(int textStyle, int textSize) {
        return getDbcMaxLength(0, textStyle, textSize);
    }

    /**
     * 获取包含左边距时单行文字最大长度（半角长度）
     *
     * @param leftMargin 左边距
     * @param textStyle  文字样式
     * @param textSize   文字大小
     */
    public static int getDbcMaxLength(int leftMargin, int textStyle, int textSize) {
        // 可打印区域宽度为 384px
        int pixelMaxLength = DefaultValue.PRINT_AREA_WIDTH - leftMargin;
        // For example, with a 384px area and no margin, 12px columns give 32 columns, and size 5
        // halves that to 16. Integer division drops any partial column.
        int dbcMaxLength = (textStyle == FontType.FONT_TYPE_1)
                ? pixelMaxLength / 8 : pixelMaxLength / 12;
        if ((textSize >= 4)
                && (textSize <= 6)) {
            dbcMaxLength /= 2;
        }
        if ((textSize >= 7)
                && (textSize <= 9)) {
            dbcMaxLength /= 3;
        }
        return dbcMaxLength;
    }

    /**
     * 获取下一行文字内容
     *
     * @param content 文字内容
     * @param maxLen  单行最大长度
     */
    public static String getNextLineText(String content, int maxLen) {
        return getNextLineText(null, content, maxLen);
    }

    /**
     * 获取下一行文字内容
     *
     * @param prefixText 前置内容
     * @param content    文字内容
     * @param maxLen     单行最大长度
     */
    public static String getNextLineText(String prefixText, String content, int maxLen) {
        StringBuilder lineTextBuilder = new StringBuilder();
        int charIndex = 0;
        int lineLength = 0;
        // The prefix counts toward the line. If the prefix alone reaches maxLen, the loop is
        // skipped and only the prefix is returned.
        if (!TextUtils.isEmpty(prefixText)) {
            lineTextBuilder.append(prefixText);
            lineLength = getDbcLength(prefixText);
        }
        // The loop does not check for the end of content, so callers must pass content wider than
        // the room left on the line.
        while (lineLength < maxLen) {
            char c = content.charAt(charIndex);
            // 行末只剩一个半角位置时放不下全角字符
            if (lineLength == maxLen - 1 && !isDbcCase(c)) {
                break;
            }
            lineTextBuilder.append(c);
            charIndex++;
            // A full-width character is only added when at least 2 columns are free, so the line
            // ends at exactly maxLen or one column short.
            lineLength += isDbcCase(c) ? 1 : 2;
        }
        return lineTextBuilder.toString();
    }

}
