/*
 * Turns a print template in XML into an ordered list of BasePrintInfo items. decode sets up a pull
 * parser and hands it to readFeed, which visits every start tag in document order, nested ones
 * included. readFeed routes img tags with class "image" to readUrlImagePrintInfo, and other tags
 * the shared XmlDecodeUtils supports to its decodeTag. The two QR code tags go to their own
 * readers. Any parse or number error drops the whole result, and decode returns an empty list.
 */
package com.dianping.horai.printer;

import android.text.TextUtils;
import android.util.Xml;

import com.dianping.horai.printer.printInfo.DoubleQrcodePrintInfo;
import com.dianping.horai.printer.printInfo.SingleQrcodePrintInfo;
import com.dianping.horai.printer.printInfo.UrlImageQrcodePrintInfo;
import com.dianping.znct.holy.printer.common.utils.PrinterUtils;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.utils.CLog;
import com.dianping.znct.holy.printer.core.utils.XmlDecodeUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HoraiXmlDecodeUtils {

    /**
     * Split marker for list attributes such as largeHints; the surrounding spaces are part of it.
     * It has no regex metacharacters, so String.split treats it literally: "a horai_divider b"
     * gives ["a", "b"].
     */
    public static final String ARRAY_DIVIDER = " horai_divider ";
    public static final String SINGLE_QRCODE_TAG = "singleQrcode";
    public static final String DOUBLE_QRCODE_TAG = "doubleQrcode";

    /**
     * Never returns null. A null or malformed input, or a failure in any tag reader, is logged,
     * and the method returns an empty list, even if earlier tags had parsed.
     */
    public static List<BasePrintInfo> decode(String content) {
        XmlPullParser parser = Xml.newPullParser();
        List<BasePrintInfo> list = null;
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(content));
            // Moves to the first start tag, past any prolog or whitespace, so readFeed begins on
            // the root element and treats it like any other tag.
            parser.nextTag();
            list = readFeed(parser);
        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("xml 解析失败", "发生异常: " + PrinterUtils.stackTracetoString(e));
        }
        return (list != null) ? list : new ArrayList<BasePrintInfo>();
    }

    /**
     * Only START_TAG events produce items. End tags and text are skipped, and a tag no branch
     * matches adds nothing.
     */
    private static List<BasePrintInfo> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<BasePrintInfo> feedList = new ArrayList<>();

        int eventType = parser.getEventType();
        BasePrintInfo info = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    // Plain img tags without class "image" fall through to the shared decoder like
                    // any other supported tag.
                    if (name.equals("img")) {
                        if ("image".equals(parser.getAttributeValue(null,"class"))) {
                            info = readUrlImagePrintInfo(parser);
                        } else {
                            info = XmlDecodeUtils.decodeTag(parser);
                        }
                    } else if (XmlDecodeUtils.isSupportedTag(name)) {
                        info = XmlDecodeUtils.decodeTag(parser);
                    } else {
                            switch (name) {
                            case DOUBLE_QRCODE_TAG:
                                info = readDoubleQrcodePrintInfo(parser);
                                break;
                            case SINGLE_QRCODE_TAG:
                                info = readSingleQrcodePrintInfo(parser);
                                break;
                            default:
                                break;
                            }
                    }
                    // The reset keeps an item from one tag from being added again when a later tag
                    // yields nothing.
                    if (info != null) {
                        feedList.add(info);
                        info = null;
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        return feedList;
    }

    /**
     * Both width attributes are required: a missing or non-numeric value makes Integer.valueOf
     * throw, and decode then returns an empty list.
     */
    private static BasePrintInfo readDoubleQrcodePrintInfo(XmlPullParser parser) {
        String leftUrl = parser.getAttributeValue(null, "leftUrl");
        String rightUrl = parser.getAttributeValue(null, "rightUrl");
        String leftText = parser.getAttributeValue(null, "leftText");
        String rightText = parser.getAttributeValue(null, "rightText");
        String leftWidthStr = parser.getAttributeValue(null, "leftWidth");
        String rightWidthStr = parser.getAttributeValue(null, "rightWidth");

        Integer leftWidth = Integer.valueOf(leftWidthStr);
        Integer rightWidth = Integer.valueOf(rightWidthStr);

        BasePrintInfo info = new DoubleQrcodePrintInfo(leftUrl,rightUrl,leftText,rightText, leftWidth, rightWidth);
        return info;
    }

    /**
     * largeHints and smallHints may be absent or empty, which gives an empty array. width is
     * required, as in the double QR code reader.
     */
    private static BasePrintInfo readSingleQrcodePrintInfo(XmlPullParser parser) {
        String url = parser.getAttributeValue(null, "url");
        String largeHintsStr = parser.getAttributeValue(null, "largeHints");
        String[] largeHints;
        if (TextUtils.isEmpty(largeHintsStr)) {
            largeHints = new String[0];
        } else {
            // "x horai_divider y" becomes {"x", "y"}.
            largeHints = largeHintsStr.split(ARRAY_DIVIDER);
        }
        String smallHintsStr = parser.getAttributeValue(null, "smallHints");
        String[] smallHints;
        if (TextUtils.isEmpty(smallHintsStr)) {
            smallHints = new String[0];
        } else {
            smallHints = smallHintsStr.split(ARRAY_DIVIDER);
        }
        String widthStr = parser.getAttributeValue(null, "width");
        Integer width = Integer.valueOf(widthStr);
        BasePrintInfo info = new SingleQrcodePrintInfo(url, largeHints, smallHints, width);
        return info;
    }

    /**
     * Width and height are optional, and 0 stands for "not configured". PrintBitmap and the
     * resizer fill that value in from the downloaded image.
     */
    private static BasePrintInfo readUrlImagePrintInfo(XmlPullParser parser) {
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
        BasePrintInfo info = new UrlImageQrcodePrintInfo(url, width, height);
        return info;
    }

}
