/*
 * Measures and cuts text by printer byte width, counting one byte for each char below 128 and two
 * for every other char, and regroups text print items. getTextByteLength and getLimitByteSubstring
 * both sum getByteLength per char. getLimitByteSubstringList repeats that cut to split text into
 * lines of bounded width, and mergeNoFeedPaperText joins runs of text items that do not feed
 * paper.
 */
package com.dianping.znct.holy.printer.core.utils;

import android.text.TextUtils;

import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.TextPrintInfo;

import java.util.ArrayList;
import java.util.List;

public class PrinterTextUtils {

    /**
     * @param text 要计算byte长度的文本
     * @return 实际的byte长度
     * 获取real文本的byte长度，中文字符按照两个byte长度算（汉字为两个byte但是字符串长度为1），
     * 使用{@link String#length}方法会有误差
     */
    public static int getTextByteLength(String text) {
        int strByteLength = 0;
        char[] chars = text.toCharArray();
        for (char c : chars) {
            strByteLength += PrinterTextUtils.getByteLength(c);
        }

        return strByteLength;
    }

    public static boolean isLetter(char item) {
        int code = 128;
        // Integer division by 128 is zero only for chars 0 to 127, so 'A' (65) counts as a letter
        // and '中' does not; each half of a surrogate pair is judged on its own.
        return (item / code == 0);
    }

    public static int getByteLength(char item) {
        int byteLength = 2;
        if (isLetter(item)) {
            byteLength = 1;
        }
        return byteLength;
    }

    /**
     * @param text    需要截取的文本
     * @param byteNum 保留文本的byte长度
     * @return 按照byteNum截取文本，中文字符按照两个byte长度计算，计算出的byte长度需要小于或等于保留byte长度，否则终止累加。
     */
    public static String getLimitByteSubstring(String text, int byteNum) {
        StringBuilder sb = new StringBuilder();
        int strByteLength = 0;
        char[] chars = text.toCharArray();
        // Stops at the first char that would push the total past byteNum, so "ab中d" with byteNum 3
        // sums 1, 2, 4 and returns "ab"; later chars are not tried even if they would fit.
        for (char c : chars) {
            strByteLength += PrinterTextUtils.getByteLength(c);
            if (strByteLength > byteNum) {
                break;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * @param text    需要截取的文本
     * @param byteNum 保留文本的byte长度
     * @return 按照byteNum截取的文本, 中文字符按照两个byte长度计算，计算出的byte长度需要小于或等于保留byte长度，否则终止累加。
     */
    public static List<String> getLimitByteSubstringList(String text, int byteNum) {
        List<String> stringList = new ArrayList<>();

        if (TextUtils.isEmpty(text)) {
            stringList.add("");
            return stringList;
        }

        //break each line
        //parse each line
        String[] lines = text.split("\n");

        for (String line : lines) {

            if (TextUtils.isEmpty(line)) {
                stringList.add("");
                continue;
            }

            String lineLeftText = line;
            // Each pass takes the longest prefix that fits and removes that many chars, so "abcde"
            // with byteNum 2 yields "ab", "cd", "e".
            while (!TextUtils.isEmpty(lineLeftText)) {
                String substring = getLimitByteSubstring(lineLeftText, byteNum);
                lineLeftText = lineLeftText.substring(substring.length(), lineLeftText.length());
                stringList.add(substring);
            }
        }

        return stringList;
    }

    /**
     * Collects the text of consecutive non-feeding TextPrintInfo items and emits it as one new
     * item when a feeding text item arrives (appended to the group), before any non-text item, or
     * at the end. The merged item carries only the joined text, the smallest size and the last
     * alignment.
     */
    public static List<BasePrintInfo> mergeNoFeedPaperText(List<BasePrintInfo> printInfos) {

        List<BasePrintInfo> infoList = new ArrayList<>();
        String text = "";
        // Start of the running minimum; 61 is the largest size getIntTextSize returns, so any size
        // it yields replaces it.
        int textSize = 61;
        int align = 0;

        for (BasePrintInfo info : printInfos) {

            if (info instanceof TextPrintInfo) {
                TextPrintInfo textPrintInfo = (TextPrintInfo) info;

                if (!textPrintInfo.getAutoFeedPaper()) {
                    text = text + textPrintInfo.getText();
                    textSize = Math.min(textSize, textPrintInfo.getTextSize());
                    align = textPrintInfo.getAlignment();
                    continue;
                }

                //遇到一个需要自动换行的， 返回一个合并的文本
                if (!TextUtils.isEmpty(text)) {
                    text = text + textPrintInfo.getText();
                    textSize = Math.min(textSize, textPrintInfo.getTextSize());
                    align = textPrintInfo.getAlignment();

                    infoList.add(new TextPrintInfo(text, textSize).setAlignment(align));

                    text = "";
                    textSize = 61;
                    align = 0;
                    continue;
                }

                infoList.add(textPrintInfo);
                continue;
            }

            // A non-text item closes the group, and the collected text is emitted first so the
            // item order is kept.
            if (!TextUtils.isEmpty(text)) {
                infoList.add(new TextPrintInfo(text, textSize).setAlignment(align));

                text = "";
                textSize = 61;
                align = 0;
            }
            infoList.add(info);
        }

        if (!TextUtils.isEmpty(text)) {
            infoList.add(new TextPrintInfo(text, textSize).setAlignment(align));
        }

        return infoList;
    }
}
