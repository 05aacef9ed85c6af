/*
 * Builds fixed print jobs for trying out the printer layer. Each public static method returns a
 * list of pieces, and each piece is a list of BasePrintInfo entries in print order. Most methods
 * return one piece; getTestTagPrintInfoList and getQrcodePrintInfoList return two, and getTest
 * returns a single empty piece. The only shared state is the fontSizes array, which three builders
 * loop over, and no method needs another to be called first. Entries are often set up through
 * chained setters whose results are added straight to the list, so each of those setters must
 * yield a BasePrintInfo.
 */
package com.dianping.znct.holy.printer.test;

import android.graphics.Bitmap;

import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.ComplexTextPrintInfo;
import com.dianping.znct.holy.printer.core.model.EmptyLinePrintInfo;
import com.dianping.znct.holy.printer.core.model.ErrorPrintInfo;
import com.dianping.znct.holy.printer.core.model.ImagePrintInfo;
import com.dianping.znct.holy.printer.core.model.QrcodePrintInfo;
import com.dianping.znct.holy.printer.core.model.TextPrintInfo;
import com.dianping.znct.holy.printer.core.model.WrapTextPrintInfo;

import java.util.ArrayList;
import java.util.List;

public class PrinterInfoListTest {

    /**
     * Shared by getPostTextSizePrintList, getMaxTextCountPrintList and getEmptyLinePrintInfoList.
     * The array is static and not final, so editing or reassigning it changes all three jobs. Each
     * added size adds one, two or fifteen entries to them respectively.
     */
    private static int fontSizes[] = {20, 31, 41, 60, 61};

    // 自定义字体大小
    public static List<List<BasePrintInfo>> getPostTextSizePrintList() {
        // One entry per font size, each labelled with its own size, so the five sizes in fontSizes
        // give five entries.
        List<List<BasePrintInfo>> resultList = new ArrayList<>();
        List<BasePrintInfo> onePieceList = new ArrayList<>();
        for (int size : fontSizes) {
            TextPrintInfo textPrintInfo = new TextPrintInfo("字体大小 " + size, size);
            onePieceList.add(textPrintInfo);
        }
        resultList.add(onePieceList);
        return resultList;
    }

    // 最大打印长度
    public static List<List<BasePrintInfo>> getMaxTextCountPrintList() {
        List<List<BasePrintInfo>> resultList = new ArrayList<>();
        List<BasePrintInfo> onePieceList = new ArrayList<>();
        // Sixty digits in repeating 1 to 0 groups, so how many fit on a line at each size can be
        // read off the digit positions.
        String text = "123456789012345678901234567890123456789012345678901234567890";
        // Each size adds a label fixed at size 20 followed by the digit string at that size, so 5
        // sizes give 10 entries in one piece.
        for (int size : fontSizes) {
            TextPrintInfo textPrintInfo = new TextPrintInfo("字体大小 " + size, 20);
            onePieceList.add(textPrintInfo);
            TextPrintInfo textPrintInfo2 = new TextPrintInfo(text, size);
            onePieceList.add(textPrintInfo2);
        }
        resultList.add(onePieceList);
        return resultList;
    }

    // 文字居左、居中、居右对齐测试
    public static List<List<BasePrintInfo>> getTextAlignmentTestList() {
        List<List<BasePrintInfo>> resultList = new ArrayList<>();
        List<BasePrintInfo> onePieceList = new ArrayList<>();

        // Alignment codes 0, 1 and 2 are each applied to a short label and a longer one, six
        // entries in all. What each code means is decided by TextPrintInfo, not here.
        TextPrintInfo textPrintInfoL = new TextPrintInfo("居左", 24);
        textPrintInfoL.setAlignment(0);
        onePieceList.add(textPrintInfoL);
        TextPrintInfo textPrintInfoL2 = new TextPrintInfo("居左一二三四五", 24);
        textPrintInfoL2.setAlignment(0);
        onePieceList.add(textPrintInfoL2);

        TextPrintInfo textPrintInfoC = new TextPrintInfo("居中", 24);
        textPrintInfoC.setAlignment(1);
        onePieceList.add(textPrintInfoC);
        TextPrintInfo textPrintInfoC2 = new TextPrintInfo("居中一二三四五", 24);
        textPrintInfoC2.setAlignment(1);
        onePieceList.add(textPrintInfoC2);

        TextPrintInfo textPrintInfoR = new TextPrintInfo("居右", 24);
        textPrintInfoR.setAlignment(2);
        onePieceList.add(textPrintInfoR);
        TextPrintInfo textPrintInfoR2 = new TextPrintInfo("居右一二三四五", 24);
        textPrintInfoR2.setAlignment(2);
        onePieceList.add(textPrintInfoR2);

        resultList.add(onePieceList);
        return resultList;
    }

    // 文字行数限制
    public static List<List<BasePrintInfo>> getTextMaxLineTestList() {
        List<List<BasePrintInfo>> resultList = new ArrayList<>();
        List<BasePrintInfo> onePieceList = new ArrayList<>();

        String testText = "不指定最大行数实际三行二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
        // This entry has no setMaxLineNumber call, so it keeps whatever default limit
        // TextPrintInfo has.
        TextPrintInfo textPrintInfoL = new TextPrintInfo(testText, 24);
        onePieceList.add(textPrintInfoL);

        TextPrintInfo textPrintInfoC = new TextPrintInfo("最大三行实际一行九十", 24);
        textPrintInfoC.setMaxLineNumber(2);
        onePieceList.add(textPrintInfoC);

        TextPrintInfo textPrintInfoL2 = new TextPrintInfo("最大三行实际两行九十一二三四五六七八九十", 24);
        // This entry and the next use the same limit of 3 with texts of different lengths, so only
        // the length changes between them.
        textPrintInfoL2.setMaxLineNumber(3);
        onePieceList.add(textPrintInfoL2);

        TextPrintInfo textPrintInfoC2 = new TextPrintInfo("最大三行实际三行九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十", 24);
        textPrintInfoC2.setMaxLineNumber(3);
        onePieceList.add(textPrintInfoC2);

        resultList.add(onePieceList);
        return resultList;
    }

    // 文字行数限制
    public static List<List<BasePrintInfo>> getTextMaxLineTestList2() {
        List<List<BasePrintInfo>> resultList = new ArrayList<>();
        List<BasePrintInfo> onePieceList = new ArrayList<>();

        // Under a limit of 3, this text is longer than any text in getTextMaxLineTestList, so
        // content that outruns the limit is exercised.
        TextPrintInfo textPrintInfoC = new TextPrintInfo("最大三行实际四行九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十", 24);
        textPrintInfoC.setMaxLineNumber(3);
        onePieceList.add(textPrintInfoC);

        TextPrintInfo textPrintInfoL2 = new TextPrintInfo("最大负一行实际四行十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十", 24);
        // -1 is passed as the limit. Whether a negative value means no limit, zero lines or an
        // error is decided by TextPrintInfo.
        textPrintInfoL2.setMaxLineNumber(-1);
        onePieceList.add(textPrintInfoL2);

        resultList.add(onePieceList);
        return resultList;
    }

    public static List<List<BasePrintInfo>> getErrorList() {
        List<List<BasePrintInfo>> list = new ArrayList<>();
        List<BasePrintInfo> list1 = new ArrayList<>();
        // setMaxLineNumber is chained and its result is added directly, so it must return a
        // BasePrintInfo.
        list1.add(new TextPrintInfo("normal text", 24).setMaxLineNumber(3));
        ErrorPrintInfo errorPrintInfo = new ErrorPrintInfo();
        // The error entry sits between two identical text entries, so the output before and after
        // it can be compared.
        list1.add(errorPrintInfo);
        list1.add(new TextPrintInfo("normal text", 24).setMaxLineNumber(3));
        list.add(list1);
        return list;
    }

    /**
     * Builds one showcase piece with these sections: labelled text at sizes 20, 31, 41, 60 and 61;
     * runs of single characters at each alignment; ellipsized text; then one complex, one wrap,
     * one QR code and one image entry. The bitmap is passed to ImagePrintInfo without checks, so
     * its handling, including null, is left to that class.
     */
    public static List<List<BasePrintInfo>> getTestPrintInfoList(Bitmap bitmap) {
        List<List<BasePrintInfo>> resultList = new ArrayList<>();
        List<BasePrintInfo> onePieceList = new ArrayList<>();

        onePieceList.add(new TextPrintInfo("TextPrintInfo : ", 20).setAlignment(0));

        // Each size-20 label comes before a sample at the size it names. The Chinese prefix
        // shrinks as the size grows, from ten characters at 20 to eight, six, and then four at 60
        // and 61.
        TextPrintInfo textPrintInfoL = new TextPrintInfo("字体 20 : ", 20);
        textPrintInfoL.setAlignment(0);
        onePieceList.add(textPrintInfoL);
        TextPrintInfo textPrintInfoL2 = new TextPrintInfo("一二三四五六七八九十thequickbrownfoxjumpsoveralazydog", 20);
        textPrintInfoL2.setAlignment(0);
        onePieceList.add(textPrintInfoL2);

        TextPrintInfo textPrintInfoC = new TextPrintInfo("字体 31 : ", 20);
        textPrintInfoC.setAlignment(0);
        onePieceList.add(textPrintInfoC);
        TextPrintInfo textPrintInfoC2 = new TextPrintInfo("一二三四五六七八thequickbrownfoxjumpsoveralazydog", 31);
        textPrintInfoC2.setAlignment(0);
        onePieceList.add(textPrintInfoC2);

        TextPrintInfo textPrintInfoR = new TextPrintInfo("字体 41 : ", 20);
        textPrintInfoR.setAlignment(0);
        onePieceList.add(textPrintInfoR);
        TextPrintInfo textPrintInfoR2 = new TextPrintInfo("一二三四五六thequickbrownfoxjumpsoveralazydog", 41);
        textPrintInfoR2.setAlignment(0);
        onePieceList.add(textPrintInfoR2);

        TextPrintInfo textPrintInfoR5 = new TextPrintInfo("字体 60 : ", 20);
        textPrintInfoR5.setAlignment(0);
        onePieceList.add(textPrintInfoR5);
        TextPrintInfo textPrintInfoR6 = new TextPrintInfo("一二三四thequickbrownfoxjumpsoveralazydog", 60);
        textPrintInfoR6.setAlignment(0);
        onePieceList.add(textPrintInfoR6);

        TextPrintInfo textPrintInfoR7 = new TextPrintInfo("字体 61 : ", 20);
        textPrintInfoR7.setAlignment(0);
        onePieceList.add(textPrintInfoR7);
        TextPrintInfo textPrintInfoR8 = new TextPrintInfo("一二三四thequickbrownfoxjumpsoveralazydog", 61);
        textPrintInfoR8.setAlignment(0);
        onePieceList.add(textPrintInfoR8);

        onePieceList.add(new EmptyLinePrintInfo());
        onePieceList.add(new TextPrintInfo("各种字体不自动换行，居左 : ", 20).setAlignment(0));
        // Ten entries run from size 20 to 61, digits first and then characters. All but the last
        // set auto feed to false, and the last keeps the default. The same pattern repeats below
        // for alignments 1 and 2.
        onePieceList.add(new TextPrintInfo("1", 20).setAlignment(0).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("2", 31).setAlignment(0).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("3", 41).setAlignment(0).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("4", 60).setAlignment(0).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("5", 61).setAlignment(0).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("一", 20).setAlignment(0).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("二", 31).setAlignment(0).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("三", 41).setAlignment(0).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("四", 60).setAlignment(0).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("五", 61).setAlignment(0));

        onePieceList.add(new EmptyLinePrintInfo());
        onePieceList.add(new TextPrintInfo("各种字体不自动换行，居中 : ", 20).setAlignment(0));
        // Same ten entries as the left-aligned run, now with alignment 1. The section label above
        // stays at alignment 0.
        onePieceList.add(new TextPrintInfo("1", 20).setAlignment(1).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("2", 31).setAlignment(1).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("3", 41).setAlignment(1).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("4", 60).setAlignment(1).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("5", 61).setAlignment(1).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("一", 20).setAlignment(1).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("二", 31).setAlignment(1).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("三", 41).setAlignment(1).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("四", 60).setAlignment(1).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("五", 61).setAlignment(1));

        onePieceList.add(new EmptyLinePrintInfo());
        onePieceList.add(new TextPrintInfo("各种字体不自动换行，居右 : ", 20).setAlignment(0));
        // Same run again with alignment 2, its label also left at alignment 0.
        onePieceList.add(new TextPrintInfo("1", 20).setAlignment(2).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("2", 31).setAlignment(2).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("3", 41).setAlignment(2).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("4", 60).setAlignment(2).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("5", 61).setAlignment(2).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("一", 20).setAlignment(2).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("二", 31).setAlignment(2).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("三", 41).setAlignment(2).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("四", 60).setAlignment(2).setAutoFeedPaper(false));
        onePieceList.add(new TextPrintInfo("五", 61).setAlignment(2));

        onePieceList.add(new EmptyLinePrintInfo());
        // The one-argument constructor leaves the font size to TextPrintInfo's default, as does
        // the ImagePrintInfo label further down.
        onePieceList.add(new TextPrintInfo("最大 1 行, 末尾...").setAlignment(0));
        // Limit 1 with "..." set as the ellipsis end text. The entry after it doubles the sample
        // text and raises the limit to 2.
        onePieceList.add(new TextPrintInfo("一二三四五六thequickbrownfoxjumpsoveralazydog", 41).setAlignment(0).setMaxLineNumber(1).setEllipsizeEndText("..."));
        onePieceList.add(new TextPrintInfo("最大 2 行, 末尾...").setAlignment(0));
        onePieceList.add(new TextPrintInfo("一二三四五六thequickbrownfoxjumpsoveralazydog一二三四五六thequickbrownfoxjumpsoveralazydog", 41).setAlignment(0).setMaxLineNumber(2).setEllipsizeEndText("..."));

        onePieceList.add(new EmptyLinePrintInfo());
        onePieceList.add(new TextPrintInfo("ComplexTextPrintInfo : ", 20).setAlignment(0));
        // Three strings and a single size of 24 go into one entry.
        onePieceList.add(new ComplexTextPrintInfo("居左", "居中", "居右", 24));

        onePieceList.add(new EmptyLinePrintInfo());
        onePieceList.add(new TextPrintInfo("WrapTextPrintInfo - : ", 20).setAlignment(0));
        // Built from size 24 and the string "-". getEmptyLinePrintInfoList uses the same type with
        // size 20 as a separator between its cases.
        onePieceList.add(new WrapTextPrintInfo(24, "-"));

        onePieceList.add(new EmptyLinePrintInfo());
        onePieceList.add(new TextPrintInfo("QrcodePrintInfo : ", 20).setAlignment(0));
        // No setSize call here, so the dimensions come from QrcodePrintInfo itself. Compare
        // getQrcodePrintInfoList, which sets them explicitly.
        onePieceList.add(new QrcodePrintInfo("美团排队——免费开通，快速使用，双平台引流。"));
        onePieceList.add(new TextPrintInfo("ImagePrintInfo : ").setAlignment(0));
        onePieceList.add(new ImagePrintInfo(bitmap));

        resultList.add(onePieceList);
        return resultList;
    }

    /**
     * Returns an outer list holding one empty piece, not an empty outer list, so callers that
     * iterate pieces see one piece with zero entries.
     */
    public static List<List<BasePrintInfo>> getTest() {
        List<List<BasePrintInfo>> resultList = new ArrayList<>();
        List<BasePrintInfo> onePieceList = new ArrayList<>();
        resultList.add(onePieceList);
        return resultList;
    }

    /**
     * Returns two pieces. The first holds text samples at sizes 20 and 61. The second holds the
     * complex and wrap entries and ends with an EmptyLinePrintInfo.
     */
    public static List<List<BasePrintInfo>> getTestTagPrintInfoList() {
        List<List<BasePrintInfo>> resultList = new ArrayList<>();
        List<BasePrintInfo> onePieceList = new ArrayList<>();
        onePieceList.add(new TextPrintInfo("TextPrintInfo : ", 20).setAlignment(0));
        onePieceList.add(new TextPrintInfo("字体 20 : ", 20).setAlignment(0));
        onePieceList.add(new TextPrintInfo("一二三四五六七八九十thequickbrownfoxjumpsoveralazydog", 20).setAlignment(0));
        onePieceList.add(new EmptyLinePrintInfo());
        onePieceList.add(new TextPrintInfo("字体 61 : ", 20).setAlignment(0));
        onePieceList.add(new TextPrintInfo("一二三四thequickbrownfoxjumpsoveralazydog", 61).setAlignment(0));
        resultList.add(onePieceList);

        List<BasePrintInfo> onePieceList2 = new ArrayList<>();
        onePieceList2.add(new TextPrintInfo("ComplexTextPrintInfo : ", 20).setAlignment(0));
        onePieceList2.add(new ComplexTextPrintInfo("居左", "居中", "居右", 24));
        onePieceList2.add(new EmptyLinePrintInfo());
        onePieceList2.add(new TextPrintInfo("WrapTextPrintInfo - : ", 20).setAlignment(0));
        onePieceList2.add(new WrapTextPrintInfo(24, "-"));
        onePieceList2.add(new EmptyLinePrintInfo());
        resultList.add(onePieceList2);
        return resultList;
    }

    public static List<List<BasePrintInfo>> getTestPrintInfoList2() {
        List<List<BasePrintInfo>> resultList = new ArrayList<>();
        List<BasePrintInfo> onePieceList = new ArrayList<>();
        // A single size-24 entry with alignment 1, the only content of this job.
        onePieceList.add(new TextPrintInfo(
                "前面还有1桌",
                24).setAlignment(1));

        resultList.add(onePieceList);
        return resultList;
    }

    public static List<List<BasePrintInfo>> getEmptyLinePrintInfoList() {
        List<List<BasePrintInfo>> resultList = new ArrayList<>();
        List<BasePrintInfo> onePieceList = new ArrayList<>();
        // For each of the five font sizes and each i of 0, 1 and 2, this adds five entries: a
        // label, a first line, EmptyLinePrintInfo(i), a second line and a size-20 wrap separator.
        // That makes 5 × 3 × 5 = 75 entries in one piece.
        for (int font : fontSizes) {
            for (int i = 0; i < 3; i++) {
                onePieceList.add(new TextPrintInfo("字体 " + font + " 换行数 " + i, 20).setAlignment(0));
                onePieceList.add(new TextPrintInfo("第一行thequickbrownfoxjumpsoveralazydog", font).setAlignment(0));
                // i starts at 0, so one case per size asks for zero empty lines between the two
                // sample lines.
                onePieceList.add(new EmptyLinePrintInfo(i));
                onePieceList.add(new TextPrintInfo("第二行thequickbrownfoxjumpsoveralazydog", font).setAlignment(0));
                onePieceList.add(new WrapTextPrintInfo(20, "-"));
            }
        }
        resultList.add(onePieceList);
        return resultList;
    }

    public static List<List<BasePrintInfo>> getQrcodePrintInfoList() {
        List<List<BasePrintInfo>> resultList = new ArrayList<>();
        List<BasePrintInfo> onePieceList = new ArrayList<>();
        // Nine sizes from 100 to 300 in steps of 25. Each is used for both width and height.
        int sizeArr[] = {100, 125, 150, 175, 200, 225, 250, 275, 300};
        String text[] = {
                "https://short.example/s/AbCdEfG",
                "http://qr.example/q/0AbCdEfGhIjKlMnOpQrStUv9",
                "https://shop.example/page/9/XyZ0aBcDeFg?id=100000000000001"
        };
        // First piece: the third text at all nine sizes, 18 entries, so only the size varies.
        for (int size : sizeArr) {
            // text[2].length() is computed into the label, so editing that string updates the
            // printed length without touching the label.
            onePieceList.add(new TextPrintInfo("二维码宽度 " + size + " 文字长度 " + text[2].length(), 31).setAlignment(0));
            onePieceList.add(new QrcodePrintInfo(text[2]).setSize(size, size));
        }
        resultList.add(onePieceList);

        // Second piece: each of the three texts at a fixed 180 by 180, giving 6 entries, so only
        // the content length varies.
        List<BasePrintInfo> onePieceList2 = new ArrayList<>();
        for (String one : text) {
            onePieceList2.add(new TextPrintInfo("二维码宽度 " + 180 + " 文字长度 " + one.length(), 31).setAlignment(0));
            onePieceList2.add(new QrcodePrintInfo(one).setSize(180, 180));
        }
        resultList.add(onePieceList2);
        return resultList;
    }

}
