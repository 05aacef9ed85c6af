/*
 * Finds the image tags in a template without parsing the whole document as XML. decode scans the
 * text for the two quote styles of an img tag with class "image", using getNextImagePosition. It
 * then parses the first tag at each match with decodeImg and readFeed, collecting the results in a
 * set that removes duplicates by URL and size.
 */
package com.dianping.horai.printer;

import android.text.TextUtils;
import android.util.Xml;

import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.znct.holy.printer.common.utils.PrinterUtils;
import com.dianping.znct.holy.printer.core.utils.CLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用于模板中 img 的 url 提取
 */
public class PrintBitmapDecodeUtils {

    public static final String IMG_START_TEXT = "<img class=\"image\"";
    public static final String IMG_START_TEXT_2 = "<img class='image'";

    /**
     * 提取模板中所有 img 节点的图片信息
     */
    public static Set<PrintBitmap> decode(String content) {
        // If content is null, isValidPosition throws inside the try, and the method logs the error
        // and returns an empty set. An empty string also gives an empty set.
        Set<PrintBitmap> urlSet = new HashSet<>();
        int currPosition = 0;
        try {
            while (isValidPosition(currPosition, content)) {
                currPosition = getNextImagePosition(currPosition, content);
                if (isValidPosition(currPosition, content)) {
                    // The parser reads from the match to the end of the template, but readFeed
                    // reads only the attributes of the first tag.
                    String imgContent = content.substring(currPosition, content.length());
                    PrintBitmap printBitmap = decodeImg(imgContent);
                    if (printBitmap != null) {
                        urlSet.add(printBitmap);
                        // The step equals the URL length plus the digit counts of width and
                        // height. For example, 14 + "200".length() + "0".length() = 18. It is at
                        // least 3, which moves past the '<' of this match so the next search
                        // cannot find the same tag again. width and height are the configured
                        // values here, because no bitmap is set yet.
                        currPosition += printBitmap.getUrl().length() + String.valueOf(printBitmap.getWidth()).length() + String.valueOf(printBitmap.getHeight()).length();
                    } else {
                        // A tag that yields nothing, for example one without a url, is skipped by
                        // the length of the opening text.
                        currPosition += IMG_START_TEXT.length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilsKt.sendNovaCodeLog(PrintBitmapDecodeUtils.class, "解析模板 img 的 url 时报错", e);
        }
        return urlSet;
    }

    /**
     * Returns null when the first tag has no url or the parser throws, for example on a
     * non-numeric width.
     */
    public static PrintBitmap decodeImg(String content) {
        XmlPullParser parser = Xml.newPullParser();
        PrintBitmap printBitmap = null;
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(content));
            parser.nextTag();
            printBitmap = readFeed(parser);
        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("xml 解析失败", "发生异常: " + PrinterUtils.stackTracetoString(e));
        }
        return printBitmap;
    }

    /**
     * After nextTag the parser sits on the first start tag, so only that tag's attributes are
     * read. A missing width or height becomes 0.
     */
    private static PrintBitmap readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        PrintBitmap printBitmap = null;
        int eventType = parser.getEventType();
        switch (eventType) {
            case XmlPullParser.START_TAG:
                String url = parser.getAttributeValue(null, "url");
                String widthStr = parser.getAttributeValue(null, "width");
                Integer width = 0;
                if (!TextUtils.isEmpty(widthStr)) {
                    width = Integer.valueOf(widthStr);
                }
                String heightStr = parser.getAttributeValue(null, "height");
                Integer height = 0;
                if (!TextUtils.isEmpty(heightStr)) {
                    height = Integer.valueOf(heightStr);
                }
                if (!TextUtils.isEmpty(url)) {
                    printBitmap = new PrintBitmap(url, width, height);
                }
        }
        return printBitmap;
    }

    /**
     * Returns the absolute index of the next match of either quote style, whichever comes first,
     * else -1.
     */
    public static int getNextImagePosition(int currPosition, String content) {
        // Both indexes are relative to curContent, so -1 from indexOf fails the validity check and
        // anything else passes. The quote style found earlier wins, and the result is turned back
        // into an absolute index by adding currPosition.
        String curContent = content.substring(currPosition, content.length());

        int index = curContent.indexOf(IMG_START_TEXT);

        int index2 = curContent.indexOf(IMG_START_TEXT_2);

        if (isValidPosition(index, content) && (!isValidPosition(index2, content) || index < index2)) {
            return currPosition + index;
        } else if (isValidPosition(index2, content)) {
            return  currPosition + index2;
        } else {
            return -1;
        }
    }

    private static boolean isValidPosition(int index, String content) {
        return (index >= 0 && index < content.length());
    }

}
