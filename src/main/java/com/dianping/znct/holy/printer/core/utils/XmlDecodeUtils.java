/*
 * Turns an XML string into an ordered list of print items, and converts bitmaps to and from Base64
 * text. decode sets up a pull parser, and readFeed visits every start tag. decodeTag picks a
 * reader by tag name and, for p and img, by the class attribute; each reader builds its item from
 * attributes and, where needed, the element's text. Bad attribute values are mostly logged and
 * replaced by defaults, a reader returning null drops its element, and any exception while parsing
 * makes decode return an empty list.
 */
package com.dianping.znct.holy.printer.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import com.dianping.znct.holy.printer.common.utils.PrinterUtils;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.ComplexTextPrintInfo;
import com.dianping.znct.holy.printer.core.model.EmptyLinePrintInfo;
import com.dianping.znct.holy.printer.core.model.ErrorPrintInfo;
import com.dianping.znct.holy.printer.core.model.ImagePrintInfo;
import com.dianping.znct.holy.printer.core.model.QrcodePrintInfo;
import com.dianping.znct.holy.printer.core.model.TextPrintInfo;
import com.dianping.znct.holy.printer.core.model.WrapTextPrintInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlDecodeUtils {

    public static final String EMPTY_LINE_TAG = "br";
    public static final String ERROR_TAG = "error";
    public static final String IMAGE_AND_QRCODE_TAG = "img";
    public static final String TEXT_AND_WRAPTEXT_AND_COMPLEXTEXT_TAG = "p";

    public static final String COMPLEXTEXT_CLASS = "complex_text";
    public static final String WRAPTEXT_CLASS = "wrap_text";
    public static final String TEXT_CLASS = "normal_text";
    public static final String IMAGE_CLASS = "image";
    public static final String QRCODE_CLASS = "qrcode";

    public static List<BasePrintInfo> decode(String xmlstring) {
        List<BasePrintInfo> printInfoList;
        XmlPullParser parser = Xml.newPullParser();
        try {
            // With namespace processing off, getName returns the tag as written, and attributes
            // are looked up with a null namespace.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xmlstring));
            // Moves to the root start tag so readFeed begins on a START_TAG event.
            parser.nextTag();
            printInfoList = readFeed(parser);
        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("xml 解析失败", "发生异常: " + PrinterUtils.stackTracetoString(e));
            printInfoList = new ArrayList<>();
        }
        return printInfoList;
    }

    /**
     * Walks every event to the end of the document, not just the root's direct children, so a
     * supported tag nested inside an unsupported one is still decoded.
     */
    private static List<BasePrintInfo> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<BasePrintInfo> printInfoList = new ArrayList<>();

        int eventType = parser.getEventType();
        BasePrintInfo basePrintInfo = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (isSupportedTag(parser.getName())) {
                        basePrintInfo = decodeTag(parser);
                    }
                    if (basePrintInfo != null) {
                        printInfoList.add(basePrintInfo);
                        // Cleared after each add so the same item is not added again on a later
                        // unsupported start tag.
                        basePrintInfo = null;
                    }
                    break;
                default:
                    break;
            }
            // Readers that call readText have already moved one event past the start tag, and this
            // call continues from there.
            eventType = parser.next();
        }

        return printInfoList;
    }

    public static boolean isSupportedTag(String tag) {
        switch (tag) {
            case EMPTY_LINE_TAG:
            case ERROR_TAG:
            case IMAGE_AND_QRCODE_TAG:
            case TEXT_AND_WRAPTEXT_AND_COMPLEXTEXT_TAG:
                return true;
        }
        return false;
    }

    public static BasePrintInfo decodeTag(XmlPullParser parser) throws IOException, XmlPullParserException {
        switch (parser.getName()) {
            case EMPTY_LINE_TAG:
                return readEmptyLinePrintInfo(parser);
            case ERROR_TAG:
                return readErrorPrintInfo(parser);
            case IMAGE_AND_QRCODE_TAG:
                String imgClass;
                // getAttributeValue returns null when class is missing, and a switch on a null
                // String throws NullPointerException; decode catches it, so an img or p tag
                // without a class empties the whole result.
                imgClass = parser.getAttributeValue(null, "class");
                switch (imgClass) {
                    case IMAGE_CLASS:
                        return readImagePrintInfo(parser);
                    case QRCODE_CLASS:
                        return readQrcodePrintInfo(parser);
                    // An unknown class yields null, and readFeed skips the element.
                    default:
                        return null;
                }
            case TEXT_AND_WRAPTEXT_AND_COMPLEXTEXT_TAG:
                String pClass;
                pClass = parser.getAttributeValue(null, "class");
                switch (pClass) {
                    case TEXT_CLASS:
                        return readTextPrintInfo(parser);
                    case WRAPTEXT_CLASS:
                        return readWrapTextPrintInfo(parser);
                    case COMPLEXTEXT_CLASS:
                        return readComplexTextPrintInfo(parser);
                    default:
                        return null;
                }
        }

        return null;
    }

    private static BasePrintInfo readEmptyLinePrintInfo(XmlPullParser parser) {
        // A missing, empty or non-numeric lineCount leaves lineCount unset; the element is still
        // emitted.
        String lineCountStr = parser.getAttributeValue(null, "lineCount");
        EmptyLinePrintInfo emptyLinePrintInfo = new EmptyLinePrintInfo();
        if (!TextUtils.isEmpty(lineCountStr)) {
            try {
                emptyLinePrintInfo.setLineCount(Integer.valueOf(lineCountStr));
            } catch (Exception e) {
                CLog.e("xml 解析失败", "lineCount = " + lineCountStr);
                e.printStackTrace();
            }
        }
        return emptyLinePrintInfo;
    }

    /**
     * Attributes and content of the error tag are not read.
     */
    private static BasePrintInfo readErrorPrintInfo(XmlPullParser parser) {
        return new ErrorPrintInfo();
    }

    private static BasePrintInfo readImagePrintInfo(XmlPullParser parser) {
        // The data attribute holds Base64 image bytes, as produced by convertBitmapToString; if
        // they do not decode to a bitmap, the element is dropped.
        String imgData = parser.getAttributeValue(null, "data");
        Bitmap bitmap = convertStringToBitmap(imgData);
        if (bitmap == null) {
            CLog.e("xml 解析失败", "bitmap 解析失败");
            return null;
        }
        return new ImagePrintInfo(bitmap);
    }

    private static BasePrintInfo readQrcodePrintInfo(XmlPullParser parser) throws IOException, XmlPullParserException {
        QrcodePrintInfo qrcodePrintInfo = new QrcodePrintInfo(null);

        String width = null, height = null;
        width = parser.getAttributeValue(null, "width");
        height = parser.getAttributeValue(null, "height");
        // Size is set only when both width and height are present. A non-numeric value drops the
        // whole qrcode element, as do bad sunmi values below, whereas the other readers log and
        // keep their item.
        if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
            try {
                qrcodePrintInfo.setSize(Integer.valueOf(width), Integer.valueOf(height));
            } catch (Exception ex) {
                CLog.e("xml 解析失败", String.format("qrcode 解析失败 : width = %s, height = %s", width, height));
                return null;
            }
        }

        String sunmiModulesize = parser.getAttributeValue(null, "sunmiModulesize");
        if (!TextUtils.isEmpty(sunmiModulesize)) {
            try {
                qrcodePrintInfo.setSunmiModulesize(Integer.parseInt(sunmiModulesize));
            } catch (Exception ex) {
                CLog.e("xml 解析失败", String.format("qrcode 解析失败 : sunmiModulesize = %s", sunmiModulesize));
                return null;
            }
        }

        String sunmiErrorlevel = parser.getAttributeValue(null, "sunmiErrorlevel");
        if (!TextUtils.isEmpty(sunmiErrorlevel)) {
            try {
                qrcodePrintInfo.setSunmiErrorlevel(Integer.parseInt(sunmiErrorlevel));
            } catch (Exception ex) {
                CLog.e("xml 解析失败", String.format("qrcode 解析失败 : sunmiErrorlevel = %s", sunmiErrorlevel));
                return null;
            }
        }

        // The QR content comes from the element's text and is read last, because readText moves
        // the parser off the start tag and its attributes can no longer be read.
        qrcodePrintInfo.setText(readText(parser));
        return qrcodePrintInfo;
    }

    private static BasePrintInfo readComplexTextPrintInfo(XmlPullParser parser) {
        // All three column texts come from attributes, not from element content, so the parser is
        // not advanced here.
        String textSizeName = parser.getAttributeValue(null, "textSize");
        String leftText = parser.getAttributeValue(null, "leftText");
        String middleText = parser.getAttributeValue(null, "middleText");
        String rightText = parser.getAttributeValue(null, "rightText");

        String middleTextShiftStr = parser.getAttributeValue(null, "middleTextShift");
        String inlineBold = parser.getAttributeValue(null, "bold");

        int textSize = getIntTextSize(textSizeName);
        ComplexTextPrintInfo complexTextPrintInfo = new ComplexTextPrintInfo(leftText, middleText, rightText, textSize);

        // Boolean.valueOf yields true only for "true" in any letter case; any other non-empty
        // value sets bold to false.
        if (!TextUtils.isEmpty(inlineBold)) {
            try {
                complexTextPrintInfo.setBold(Boolean.valueOf(inlineBold));
            } catch (Exception e) {
                CLog.e("xml 解析失败", "bold = " + inlineBold);
                e.printStackTrace();
            }
        }

        // A non-integer middleTextShift is logged and ignored, and the item is still returned.
        if (!TextUtils.isEmpty(middleTextShiftStr)) {
            try {
                complexTextPrintInfo.setMiddleTextShift(Integer.parseInt(middleTextShiftStr));
            } catch (Exception e) {
                CLog.e("xml 解析失败", "middleTextShift = " + middleTextShiftStr);
                e.printStackTrace();
            }
        }

        return complexTextPrintInfo;
    }

    private static BasePrintInfo readWrapTextPrintInfo(XmlPullParser parser) throws IOException, XmlPullParserException {
        String textSizeName = parser.getAttributeValue(null, "textSize");
        // wrapText comes from an attribute, while the element's own text is read separately by
        // readText below.
        String wrapText = parser.getAttributeValue(null, "wrapText");
        String inlineBold = parser.getAttributeValue(null, "bold");

        int textSize = getIntTextSize(textSizeName);
        WrapTextPrintInfo wrapTextPrintInfo = new WrapTextPrintInfo(textSize, wrapText);

        if (!TextUtils.isEmpty(inlineBold)) {
            try {
                wrapTextPrintInfo.setBold(Boolean.valueOf(inlineBold));
            } catch (Exception e) {
                CLog.e("xml 解析失败", "bold = " + inlineBold);
                e.printStackTrace();
            }
        }

        wrapTextPrintInfo.setText(readText(parser));
        return wrapTextPrintInfo;
    }

    private static BasePrintInfo readTextPrintInfo(XmlPullParser parser) throws IOException, XmlPullParserException {

        String textSizeName = parser.getAttributeValue(null, "textSize");
        String alignName = parser.getAttributeValue(null, "align");
        String maxLineNumberStr = parser.getAttributeValue(null, "maxLineNumber");
        String ellipsizeEndText = parser.getAttributeValue(null, "ellipsizeEndText");
        String isAutoFeedPaperStr = parser.getAttributeValue(null, "isAutoFeedPaper");
        String inlineBold = parser.getAttributeValue(null, "bold");

        // Text starts as null and is set last, after every attribute has been read, because
        // readText moves the parser off the start tag.
        TextPrintInfo textPrintInfo = new TextPrintInfo(null, getIntTextSize(textSizeName));
        if (!TextUtils.isEmpty(inlineBold)) {
            try {
                textPrintInfo.setBold(Boolean.valueOf(inlineBold));
            } catch (Exception e) {
                CLog.e("xml 解析失败", "bold = " + inlineBold);
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(maxLineNumberStr)) {
            try {
                textPrintInfo.setMaxLineNumber(Integer.valueOf(maxLineNumberStr));
            } catch (Exception e) {
                CLog.e("xml 解析失败", "maxLineNumber = " + maxLineNumberStr);
                e.printStackTrace();
            }
        }

        // Both are set even when absent: ellipsizeEndText may be null, and a missing align maps to
        // 0, the value for left.
        textPrintInfo.setEllipsizeEndText(ellipsizeEndText);
        textPrintInfo.setAlignment(getIntAlignment(alignName));

        // Whether mergeNoFeedPaperText may join this item with following text; it is changed only
        // when the attribute is non-empty.
        if (!TextUtils.isEmpty(isAutoFeedPaperStr)) {
            try {
                textPrintInfo.setAutoFeedPaper(Boolean.valueOf(isAutoFeedPaperStr));
            } catch (Exception e) {
                CLog.e("xml 解析失败", "isAutoFeedPaper = " + isAutoFeedPaperStr);
                e.printStackTrace();
            }
        }
        textPrintInfo.setText(readText(parser));
        return textPrintInfo;
    }

    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // Advances exactly one event. For <p>abc</p> it returns "abc", while for <p/> the next
        // event is END_TAG and "" is returned.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
        }
        return result;
    }

    public static int getIntTextSize(String textSizeName) {
        // Missing and unrecognised names both give 31, the value for "normal"; an unrecognised
        // name is also logged.
        if (TextUtils.isEmpty(textSizeName)) {
            return 31;
        }

        switch (textSizeName) {
            case "small":
                return 20;
            case "normal":
                return 31;
            case "medium":
                return 41;
            case "large":
                return 60;
            case "extra_large":
                return 61;
            default:
                CLog.e("xml 解析失败", "textSize 格式错误： " + textSizeName);
                return 31;
        }
    }

    public static int getIntAlignment(String alignName) {
        // Maps left, center and right to 0, 1 and 2; an empty or unknown name gives 0, the same as
        // left.
        if (TextUtils.isEmpty(alignName)) {
            return 0;
        }

        switch (alignName) {
            case "left":
                return 0;
            case "center":
                return 1;
            case "right":
                return 2;
            default:
                CLog.e("xml 解析失败", "align 格式错误： " + alignName);
                return 0;
        }
    }


    public static String convertBitmapToString(Bitmap bitmap) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        byte[] bitmapBytes = outputStream.toByteArray();

        // Base64.DEFAULT breaks the output into lines, which decoding with the same flag in
        // convertStringToBitmap accepts.
        String encodedImage = Base64.encodeToString(bitmapBytes,
                Base64.DEFAULT);

        return encodedImage;
    }

    public static Bitmap convertStringToBitmap(String imgString) {
        try {
            // Malformed Base64 throws IllegalArgumentException, and the method then returns null.
            // decodeByteArray itself returns null when the bytes are not an image, so callers
            // check for null, as readImagePrintInfo does.
            byte[] byteArray = Base64.decode(imgString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        } catch (Exception ex) {
            return null;
        }
    }
}
