/*
 * Checks that XmlDecodeUtils.decode turns each sample markup snippet into the expected list of
 * print-info beans. testDecode walks eighteen pairs: it decodes one snippet, builds the matching
 * expected list from a private factory method, and passes both to check. check throws on the first
 * mismatch, which stops the run. The samples cover normal, wrap and complex text, QR code, error
 * and empty-line elements, each with full attributes, no attributes, an empty body or a
 * self-closing tag. No state is shared between cases, because each factory builds a fresh list.
 */
package com.dianping.znct.holy.printer.test;

import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.ComplexTextPrintInfo;
import com.dianping.znct.holy.printer.core.model.EmptyLinePrintInfo;
import com.dianping.znct.holy.printer.core.model.ErrorPrintInfo;
import com.dianping.znct.holy.printer.core.model.QrcodePrintInfo;
import com.dianping.znct.holy.printer.core.model.TextPrintInfo;
import com.dianping.znct.holy.printer.core.model.WrapTextPrintInfo;
import com.dianping.znct.holy.printer.core.utils.PrinterLog;
import com.dianping.znct.holy.printer.core.utils.XmlDecodeUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 xml 解析为 bean 的测试
 */
public class XmlListTest {

    /**
     * Only the class attribute is given, so the expected bean uses the decoder's default size
     * value 31 and calls no other setters.
     */
    private static String demoTextPrintInfo1 = "<p class=\"normal_text\">123</p>";
    /**
     * Each attribute here has a matching setter in getDemoTextPrintInfo2: textSize="large" becomes
     * 60, align="center" becomes alignment 1, and the "true" strings become booleans.
     */
    private static String demoTextPrintInfo2 = "<p class=\"normal_text\" textSize=\"large\" align=\"center\" maxLineNumber=\"-1\" ellipsizeEndText=\"...\" isAutoFeedPaper=\"true\" bold=\"true\">abc</p>";
    /**
     * An empty body and a self-closing tag (next line) must both give empty text "", not null.
     */
    private static String demoTextPrintInfo3 = "<p class=\"normal_text\"></p>";
    private static String demoTextPrintInfo4 = "<p class=\"normal_text\"/>";
    /**
     * Newlines inside the body must survive decoding unchanged.
     */
    private static String demoTextPrintInfo5 = "<p class=\"normal_text\" textSize=\"large\" align=\"center\" maxLineNumber=\"-1\">abc\n123\ncde</p>";
    /**
     * Runs of spaces and consecutive blank lines must also be kept exactly; the expected text
     * holds the same characters.
     */
    private static String demoTextPrintInfo6 = "<p class=\"normal_text\" textSize=\"large\" align=\"center\" maxLineNumber=\"-1\">a b  c\n1   23\n\n\ncde</p>";
    /**
     * Without a wrapText attribute, the expected wrap text is null.
     */
    private static String demoWrapTextPrintInfo1 = "<p class=\"wrap_text\">123</p>";
    /**
     * textSize="extra_large" maps to 61, and wrapText becomes the constructor's third argument;
     * with no body, the text is "".
     */
    private static String demoWrapTextPrintInfo2 = "<p class=\"wrap_text\" textSize=\"extra_large\" bold=\"true\" wrapText=\"-\"></p>";
    private static String demoWrapTextPrintInfo3 = "<p class=\"wrap_text\" textSize=\"extra_large\" bold=\"true\" wrapText=\"-\"/>";
    /**
     * For complex text, the left, middle and right texts come from attributes, not from the body.
     */
    private static String demoComplexTextPrintInfo1 = "<p class=\"complex_text\" textSize=\"normal\" leftText=\"居左\" middleText=\"居中\" rightText=\"居右\" middleTextShift=\"2\" bold=\"true\"/>";
    /**
     * With those attributes missing, the expected left, middle and right texts are null, unlike
     * plain text, which defaults to "".
     */
    private static String demoComplexTextPrintInfo2 = "<p class=\"complex_text\" textSize=\"large\" middleTextShift=\"3\" bold=\"true\"></p>";
    private static String demoComplexTextPrintInfo3 = "<p class=\"complex_text\"></p>";
    /**
     * width and height feed setSize(150, 150); sunmiModulesize and sunmiErrorlevel go to their own
     * setters.
     */
    private static String demoQrcodePrintInfo1 = "<img class=\"qrcode\" width=\"150\" height=\"150\" sunmiModulesize=\"4\" sunmiErrorlevel=\"1\">美团排队——免费开通，快速使用，双平台引流。</img>";
    private static String demoQrcodePrintInfo2 = "<img class=\"qrcode\">美团排队——免费开通，快速使用，双平台引流。</img>";
    /**
     * A self-closing qrcode element is expected to give empty content "".
     */
    private static String demoQrcodePrintInfo3 = "<img class=\"qrcode\"/>";
    private static String demoErrorPrintInfo = "<error/>";
    /**
     * A br element without lineCount gives the no-argument EmptyLinePrintInfo; lineCount="3" gives
     * EmptyLinePrintInfo(3).
     */
    private static String demoEmptyLinePrintInfo1 = "<br />";
    private static String demoEmptyLinePrintInfo2 = "<br lineCount=\"3\"/>";


    /**
     * Runs every case in a fixed order and reuses the two locals for each step. The first failing
     * case throws RuntimeException from check, so later cases are not reached.
     */
    public static void testDecode() {
        List<BasePrintInfo> testList = null;
        List<BasePrintInfo> demoList = null;

        testList = XmlDecodeUtils.decode(demoTextPrintInfo1);
        demoList = getDemoTextPrintInfo1();
        check(testList, demoList);

        testList = XmlDecodeUtils.decode(demoTextPrintInfo2);
        demoList = getDemoTextPrintInfo2();
        check(testList, demoList);

        testList = XmlDecodeUtils.decode(demoTextPrintInfo3);
        demoList = getDemoTextPrintInfo3();
        check(testList, demoList);

        testList = XmlDecodeUtils.decode(demoTextPrintInfo4);
        demoList = getDemoTextPrintInfo4();
        check(testList, demoList);

        testList = XmlDecodeUtils.decode(demoTextPrintInfo5);
        demoList = getDemoTextPrintInfo5();
        check(testList, demoList);

        testList = XmlDecodeUtils.decode(demoTextPrintInfo6);
        demoList = getDemoTextPrintInfo6();
        check(testList, demoList);

        testList = XmlDecodeUtils.decode(demoWrapTextPrintInfo1);
        demoList = getDemoWrapTextPrintInfo1();
        check(testList, demoList);

        testList = XmlDecodeUtils.decode(demoWrapTextPrintInfo2);
        demoList = getDemoWrapTextPrintInfo2();
        check(testList, demoList);

        testList = XmlDecodeUtils.decode(demoWrapTextPrintInfo3);
        demoList = getDemoWrapTextPrintInfo3();
        check(testList, demoList);

        testList = XmlDecodeUtils.decode(demoComplexTextPrintInfo1);
        demoList = getDemoComplexTextPrintInfo1();
        check(testList, demoList);

        testList = XmlDecodeUtils.decode(demoComplexTextPrintInfo2);
        demoList = getDemoComplexTextPrintInfo2();
        check(testList, demoList);

        testList = XmlDecodeUtils.decode(demoComplexTextPrintInfo3);
        demoList = getDemoComplexTextPrintInfo3();
        check(testList, demoList);


        testList = XmlDecodeUtils.decode(demoQrcodePrintInfo1);
        demoList = getDemoQrcodePrintInfo1();
        check(testList, demoList);

        testList = XmlDecodeUtils.decode(demoQrcodePrintInfo2);
        demoList = getDemoQrcodePrintInfo2();
        check(testList, demoList);

        testList = XmlDecodeUtils.decode(demoQrcodePrintInfo3);
        demoList = getDemoQrcodePrintInfo3();
        check(testList, demoList);

        // The bare error element is expected to decode to a single ErrorPrintInfo.
        testList = XmlDecodeUtils.decode(demoErrorPrintInfo);
        demoList = getDemoErrorPrintInfo();
        check(testList, demoList);

        testList = XmlDecodeUtils.decode(demoEmptyLinePrintInfo1);
        demoList = getDemoEmptyLinePrintInfo1();
        check(testList, demoList);

        testList = XmlDecodeUtils.decode(demoEmptyLinePrintInfo2);
        demoList = getDemoEmptyLinePrintInfo2();
        check(testList, demoList);

    }


    private static List<BasePrintInfo> getDemoTextPrintInfo1() {
        List<BasePrintInfo> list = new ArrayList<>();
        // Size 31 is the value expected when the snippet has no textSize attribute.
        list.add(new TextPrintInfo("123", 31));
        return list;
    }

    private static List<BasePrintInfo> getDemoTextPrintInfo2() {
        List<BasePrintInfo> list = new ArrayList<>();
        TextPrintInfo infoDemo2 = new TextPrintInfo("abc", 60);
        infoDemo2.setAlignment(1);
        infoDemo2.setMaxLineNumber(-1);
        infoDemo2.setEllipsizeEndText("...");
        infoDemo2.setAutoFeedPaper(true);
        infoDemo2.setBold(true);
        list.add(infoDemo2);
        return list;
    }

    private static List<BasePrintInfo> getDemoTextPrintInfo3() {
        List<BasePrintInfo> list = new ArrayList<>();
        // The empty-body and self-closing forms (next factory) must produce this same bean.
        list.add(new TextPrintInfo("", 31));
        return list;
    }

    private static List<BasePrintInfo> getDemoTextPrintInfo4() {
        List<BasePrintInfo> list = new ArrayList<>();
        list.add(new TextPrintInfo("", 31));
        return list;
    }

    private static List<BasePrintInfo> getDemoTextPrintInfo5() {
        List<BasePrintInfo> demoList = new ArrayList<>();
        TextPrintInfo infoDemo5 = new TextPrintInfo("abc\n123\ncde", 60);
        infoDemo5.setAlignment(1);
        infoDemo5.setMaxLineNumber(-1);
        demoList.add(infoDemo5);
        return demoList;
    }

    private static List<BasePrintInfo> getDemoTextPrintInfo6() {
        List<BasePrintInfo> demoList = new ArrayList<>();
        TextPrintInfo infoDemo6 = new TextPrintInfo("a b  c\n1   23\n\n\ncde", 60);
        infoDemo6.setAlignment(1);
        infoDemo6.setMaxLineNumber(-1);
        demoList.add(infoDemo6);
        return demoList;
    }

    private static List<BasePrintInfo> getDemoWrapTextPrintInfo1() {
        List<BasePrintInfo> list = new ArrayList<>();
        list.add(new WrapTextPrintInfo("123", 31, null));
        return list;
    }

    private static List<BasePrintInfo> getDemoWrapTextPrintInfo2() {
        List<BasePrintInfo> list = new ArrayList<>();
        // 61 pairs with textSize="extra_large", whereas "large" in the text cases pairs with 60.
        WrapTextPrintInfo info = new WrapTextPrintInfo("", 61, "-");
        info.setBold(true);
        list.add(info);
        return list;
    }


    private static List<BasePrintInfo> getDemoWrapTextPrintInfo3() {
        List<BasePrintInfo> list = new ArrayList<>();
        // Same as case 2: a self-closing tag must decode exactly like an explicit empty element.
        WrapTextPrintInfo info = new WrapTextPrintInfo("", 61, "-");
        info.setBold(true);
        list.add(info);
        return list;
    }


    private static List<BasePrintInfo> getDemoComplexTextPrintInfo1() {
        List<BasePrintInfo> list = new ArrayList<>();
        ComplexTextPrintInfo info = new ComplexTextPrintInfo("居左", "居中", "居右", 31);
        info.setMiddleTextShift(2);
        info.setBold(true);
        list.add(info);
        return list;
    }


    private static List<BasePrintInfo> getDemoComplexTextPrintInfo2() {
        List<BasePrintInfo> list = new ArrayList<>();
        // Only size, middleTextShift and bold come from attributes; the three texts stay null.
        ComplexTextPrintInfo info = new ComplexTextPrintInfo(null, null, null, 60);
        info.setMiddleTextShift(3);
        info.setBold(true);
        list.add(info);
        return list;
    }

    private static List<BasePrintInfo> getDemoComplexTextPrintInfo3() {
        List<BasePrintInfo> list = new ArrayList<>();
        // With no attributes, only the default size 31 is set.
        ComplexTextPrintInfo info = new ComplexTextPrintInfo(null, null, null, 31);
        list.add(info);
        return list;
    }


    private static List<BasePrintInfo> getDemoQrcodePrintInfo1() {
        List<BasePrintInfo> list = new ArrayList<>();
        // The element body becomes the QR content; size and the two sunmi fields are set
        // separately.
        QrcodePrintInfo info = new QrcodePrintInfo("美团排队——免费开通，快速使用，双平台引流。");
        info.setSize(150, 150);
        info.setSunmiModulesize(4);
        info.setSunmiErrorlevel(1);
        list.add(info);
        return list;
    }

    private static List<BasePrintInfo> getDemoQrcodePrintInfo2() {
        List<BasePrintInfo> list = new ArrayList<>();
        // There are no size attributes, so only the constructor defaults apply.
        list.add(new QrcodePrintInfo("美团排队——免费开通，快速使用，双平台引流。"));
        return list;
    }


    private static List<BasePrintInfo> getDemoQrcodePrintInfo3() {
        List<BasePrintInfo> list = new ArrayList<>();
        list.add(new QrcodePrintInfo(""));
        return list;
    }

    private static List<BasePrintInfo> getDemoErrorPrintInfo() {
        List<BasePrintInfo> list = new ArrayList<>();
        list.add(new ErrorPrintInfo());
        return list;
    }

    private static List<BasePrintInfo> getDemoEmptyLinePrintInfo1() {
        List<BasePrintInfo> list = new ArrayList<>();
        list.add(new EmptyLinePrintInfo());
        return list;
    }

    private static List<BasePrintInfo> getDemoEmptyLinePrintInfo2() {
        List<BasePrintInfo> list = new ArrayList<>();
        list.add(new EmptyLinePrintInfo(3));
        return list;
    }


    /**
     * Compares the decoded list x with the expected list y by serializing both with Gson and
     * comparing the strings, so the model classes need no equals(). Two lists match when every
     * element's serialized fields are equal and appear in the same order. On a mismatch, both JSON
     * strings are logged through PrinterLog before the exception, and the log is where the
     * differing field shows up.
     */
    private static void check(List<BasePrintInfo> x, List<BasePrintInfo> y) {
        Gson gson = new Gson();
        String xJson = gson.toJson(x);
        String yJson = gson.toJson(y);
        if (!xJson.equals(yJson)) {
            PrinterLog.d("x : " + xJson);
            PrinterLog.d("y : " + yJson);
            throw new RuntimeException("not equal");
        }
    }

}
