/*
 * Finds every <img class="image" ...> tag, in either quote style, inside a template string and
 * returns one PrintBitmap per distinct url and size. decode scans forward with
 * getNextImagePosition and hands the text from each match to decodeImg, which parses just that
 * leading tag. readFeed then reads its url, width and height. Tags without a url, or with a
 * non-numeric size, are skipped. An exception during the scan keeps what was collected so far.
 */
package com.dianping.horai.base.printer;

import android.text.TextUtils;
import android.util.Xml;

import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.znct.holy.printer.common.utils.PrinterUtils;
import com.dianping.znct.holy.printer.core.utils.CLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PrintBitmapDecodeUtils {
    public static final String IMG_START_TEXT = "<img class=\"image\"";
    public static final String IMG_START_TEXT_2 = "<img class='image'";

    public static Set<PrintBitmap> decode(String text) {
        Set<PrintBitmap> bitmaps = new HashSet<>();
        try {
            int pos = 0;
            // Null or empty text fails this check at once, giving an empty set.
            while (isValidPosition(pos, text)) {
                pos = getNextImagePosition(pos, text);

                // A -1 from the search fails the loop condition right after this continue, ending
                // the scan.
                if (!isValidPosition(pos, text)) {
                    continue;
                }

                PrintBitmap printBitmap = decodeImg(text.substring(pos, text.length()));
                if (printBitmap != null) {
                    bitmaps.add(printBitmap);
                    // Skips ahead so the same match is not found again: url "a.png" with width 260
                    // and height 0 advances pos by 5 + 3 + 1 = 9. getWidth and getHeight have no
                    // bitmap yet, so they give the requested values.
                    pos += printBitmap.getUrl().length() + String.valueOf(printBitmap.getWidth()).length() + String.valueOf(printBitmap.getHeight()).length();
                } else {
                    // An unreadable tag is stepped over by the length of the double-quote prefix,
                    // which equals that of the single-quote form.
                    pos += IMG_START_TEXT.length();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilsKt.sendNovaCodeLog(PrintBitmapDecodeUtils.class, "解析模板 img 的 url 时报错", e);
        }
        return bitmaps;
    }

    public static PrintBitmap decodeImg(String xmlString) {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(new StringReader(xmlString));
            // The substring begins with "<img", so nextTag lands on that tag, and the parser is
            // not asked to read past it.
            xmlPullParser.nextTag();
            return readFeed(xmlPullParser);
        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("xml 解析失败", "发生异常: " + PrinterUtils.stackTracetoString(e));
        }
        return null;
    }

    // 到XmlPullParser.START_TAG状态时读xml，否则跳过忽略
    private static PrintBitmap readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        // The tag name is not checked; the prefix search already ensured this is an img tag.
        if (eventType == XmlPullParser.START_TAG) {
            String url = parser.getAttributeValue(null, "url");

            String widthText = parser.getAttributeValue(null, "width");
            Integer width = 0;
            if (!TextUtils.isEmpty(widthText)) {
                width = Integer.valueOf(widthText);
            }

            String heightText = parser.getAttributeValue(null, "height");
            Integer height = 0;
            if (!TextUtils.isEmpty(heightText)) {
                height = Integer.valueOf(heightText);
            }

            // Without a url no image is recorded, even when a size is given.
            if (!TextUtils.isEmpty(url)) {
                return new PrintBitmap(url, width, height);
            }
        }

        return null;
    }

    /**
     * text 从 startPos 开始查找下一个<img>
     *
     * @return >=0 如果在下一个位置找到
     * -1 如果找不到
     */
    public static int getNextImagePosition(int startPos, String text) {
        String subText = text.substring(startPos, text.length());
        int pos1 = subText.indexOf(IMG_START_TEXT);
        int pos2 = subText.indexOf(IMG_START_TEXT_2);

        // pos1 and pos2 are offsets in subText, which is never longer than text, so this check
        // amounts to pos >= 0. Whichever quote style occurs first after startPos is returned.
        if (isValidPosition(pos1, text) && (!isValidPosition(pos2, text) || pos1 < pos2)) {
            return startPos + pos1;
        } else if (isValidPosition(pos2, text)) {
            return startPos + pos2;
        }

        return -1;
    }

    private static boolean isValidPosition(int pos, String text) {
        return TextUtils.isEmpty(text) ? false : (pos >= 0 && pos < text.length());
    }
}
