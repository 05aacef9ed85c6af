/*
 * Turns a print-template XML string into an ordered list of BasePrintInfo items. decode sets up a
 * pull parser without namespace processing and hands it to readFeed, which walks the events and,
 * at each start tag, picks a reader. img tags with class "image" go to readUrlImagePrintInfo,
 * other img tags and tags that XmlDecodeUtils reports as supported go to XmlDecodeUtils.decodeTag,
 * and the singleQrcode and doubleQrcode extension tags go to their own readers. Items are appended
 * in document order, and tags matched by none of these add nothing. An exception anywhere in
 * parsing discards everything read so far and yields an empty list.
 */
package com.dianping.horai.base.printer;

import android.text.TextUtils;
import android.util.Xml;

import com.dianping.horai.base.printer.printInfo.DoubleQrcodePrintInfo;
import com.dianping.horai.base.printer.printInfo.SingleQrcodePrintInfo;
import com.dianping.horai.base.printer.printInfo.UrlImageQrcodePrintInfo;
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
     * Splits the largeHints and smallHints attributes into arrays, and the surrounding spaces are
     * part of the separator, so "a horai_divider b" gives ["a", "b"] while "a,b" stays one
     * element.
     */
    public static final String ARRAY_DIVIDER = " horai_divider ";
    public static final String SINGLE_QRCODE_TAG = "singleQrcode";
    public static final String DOUBLE_QRCODE_TAG = "doubleQrcode";

    public static List<BasePrintInfo> decode(String xmlString) {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(new StringReader(xmlString));
            // nextTag leaves the parser on the first start tag, so when readFeed is reached from
            // here its loop begins on START_TAG and never sees START_DOCUMENT.
            xmlPullParser.nextTag();
            return readFeed(xmlPullParser);
        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("xml 解析失败", "发生异常: " + PrinterUtils.stackTracetoString(e));
        }
        // Reached only after an exception, so callers get an empty list rather than null.
        return new ArrayList<>();
    }

    // 到XmlPullParser.START_TAG状态时读xml，否则跳过忽略
    private static List<BasePrintInfo> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<BasePrintInfo> printInfos = new ArrayList<>();

        int eventType = parser.getEventType();
        BasePrintInfo basePrintInfo = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // 文档开始事件,可以进行数据初始化处理
                    break;
                case XmlPullParser.START_TAG:
                    // 开始元素事件,通过名字进行业务逻辑
                    if (parser.getName().equals("img")) {
                        // <img class="image"></img> 按 url 图片解析，其余 <img ...></img> 交给 XmlDecodeUtils
                        if ("image".equals(parser.getAttributeValue(null, "class"))) {
                            basePrintInfo = readUrlImagePrintInfo(parser);
                        } else {
                            basePrintInfo = XmlDecodeUtils.decodeTag(parser);
                        }
                    } else if (XmlDecodeUtils.isSupportedTag(parser.getName())) {
                        basePrintInfo = XmlDecodeUtils.decodeTag(parser);
                    } else { // 扩展标签, 包括单二维码和双二维码
                        switch (parser.getName()) {
                            case SINGLE_QRCODE_TAG:
                                basePrintInfo = readSingleQrcodePrintInfo(parser);
                                break;
                            case DOUBLE_QRCODE_TAG:
                                basePrintInfo = readDoubleQrcodePrintInfo(parser);
                                break;
                        }
                    }
                    // The reset matters because an unknown extension tag leaves basePrintInfo
                    // untouched, and without it the previous item would be added a second time.
                    if (basePrintInfo != null) {
                        printInfos.add(basePrintInfo);
                        basePrintInfo = null;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }
        return printInfos;
    }

    // 取出左二维码url，右二维码url，左二维码文字，右二维码文字，左二维码宽度，右二维码宽度
    private static BasePrintInfo readDoubleQrcodePrintInfo(XmlPullParser parser) {
        String leftQrcodeUrl = parser.getAttributeValue(null, "leftUrl");
        String rightQrcodeUrl = parser.getAttributeValue(null, "rightUrl");
        String leftQrcodeText = parser.getAttributeValue(null, "leftText");
        String rightQrcodeText = parser.getAttributeValue(null, "rightText");
        String leftQrcodeWidth = parser.getAttributeValue(null, "leftWidth");
        String rightQrcodeWidth = parser.getAttributeValue(null, "rightWidth");

        // Both widths are required: a missing attribute gives null, Integer.valueOf throws
        // NumberFormatException, and decode then returns an empty list for the whole template.
        Integer leftWidth = Integer.valueOf(leftQrcodeWidth);
        Integer rightWidth = Integer.valueOf(rightQrcodeWidth);
        return new DoubleQrcodePrintInfo(leftQrcodeUrl, rightQrcodeUrl, leftQrcodeText, rightQrcodeText, leftWidth, rightWidth);
    }

    private static BasePrintInfo readSingleQrcodePrintInfo(XmlPullParser parser) {
        String url = parser.getAttributeValue(null, "url");
        String largeHintsText = parser.getAttributeValue(null, "largeHints");
        // A missing or empty attribute becomes a zero-length array rather than null.
        String[] largeHints = TextUtils.isEmpty(largeHintsText) ? new String[0] : largeHintsText.split(ARRAY_DIVIDER);
        String smallHintsText = parser.getAttributeValue(null, "smallHints");
        String[] smallHints = TextUtils.isEmpty(smallHintsText) ? new String[0] : smallHintsText.split(ARRAY_DIVIDER);
        String widthString = parser.getAttributeValue(null, "width");
        // Unlike the url image reader, width has no default here, so a missing or non-numeric
        // width fails the whole decode.
        Integer width = Integer.valueOf(widthString);

        return new SingleQrcodePrintInfo(url, largeHints, smallHints, width);
    }

    private static BasePrintInfo readUrlImagePrintInfo(XmlPullParser parser) {
        String url = parser.getAttributeValue(null, "url");
        String widthText = parser.getAttributeValue(null, "width");
        // A missing size becomes 0, so width="260" with no height yields (url, 260, 0).
        Integer width = TextUtils.isEmpty(widthText) ? 0 : Integer.valueOf(widthText);

        String heightText = parser.getAttributeValue(null, "height");
        Integer height = TextUtils.isEmpty(heightText) ? 0 : Integer.valueOf(heightText);

        return new UrlImageQrcodePrintInfo(url, width, height);
    }
}
