/*
 * Lays out up to three texts across one or more rows: left text ends before a middle column,
 * middle text starts at that column, and right text is padded out to the end of the row. print
 * sizes the columns from the printer's line capacity, splits each text into byte-limited pieces,
 * then prints one padded row per piece index and records the row count in lineNumber. Null texts,
 * size and bold fall back to "", 24 and false through the getters.
 */
package com.dianping.znct.holy.printer.core.model;

import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.dianping.znct.holy.printer.core.utils.PrinterConstants;
import com.dianping.znct.holy.printer.core.utils.PrinterTextUtils;

import java.io.Serializable;
import java.util.List;

public class ComplexTextPrintInfo extends BasePrintInfo implements Serializable {

    private String leftText;
    private String middleText;
    private String rightText;
    private Integer textSize;
    private int middleTextShift;
    private Boolean bold;

    private int lineNumber;
    /**
     * When set, row i is printed at position + i through the positional printText overload, with
     * no paper feed and no bold.
     */
    private Integer position;

    /**
     * leftText、middleText 和 rightText 可能为null
     */
    public ComplexTextPrintInfo(String leftText, String middleText, String rightText, int textSize) {
        this.leftText = leftText;
        this.middleText = middleText ;
        this.rightText = rightText;
        this.textSize = textSize;
    }

    public ComplexTextPrintInfo setMiddleTextShift(int middleTextShift) {
        this.middleTextShift = middleTextShift;
        return this;
    }

    public ComplexTextPrintInfo setBold(Boolean bold) {
        this.bold = bold;
        return this;
    }

    public ComplexTextPrintInfo setPosition(Integer position){
        this.position = position;
        return this;
    }

    @Override
    public void print(String printerType,DPPosPrinterService dpPosPrinterService,PrintTaskConfig printTaskConfig) {
        //一行允许打印的最大字节数
        int totalLineTextCount = getLineMaxTextCount(printerType,getTextSize(), printTaskConfig);

        //中间文本实际占用的字节数，不大于6，最少为2
        int middleTextCount = Math.max(2, Math.min(PrinterTextUtils.getTextByteLength(getMiddleText()), 6));

        // 中间文本的起始位置
        int midPoint = (totalLineTextCount - middleTextCount) / 2 + middleTextShift;

        // With a 32-column line, a 2-byte middle text and no shift, middleTextCount is 2 and
        // midPoint is (32 - 2) / 2 = 15.
        int lastMidIndex = totalLineTextCount - 1;
        int rightTextRegion = lastMidIndex;
        // If the middle text plus a one-column gap would reach the last column, the middle is
        // pinned to total - 3 - middleTextCount; with 32 columns, a 6-byte middle and shift 20,
        // midPoint 33 becomes 23.
        if (midPoint + middleTextCount + 1 >= lastMidIndex) {
            midPoint = totalLineTextCount - 2 - middleTextCount - 1;
        }
        int leftTextRegion = midPoint - 1;

        List<String> leftPrintList = PrinterTextUtils.getLimitByteSubstringList(getLeftText(), leftTextRegion);
        List<String> middlePrintList = PrinterTextUtils.getLimitByteSubstringList(getMiddleText(), middleTextCount);
        // For 32 columns, midPoint 15 and 2 middle bytes, the right width is 31 - 18 + 1 = 14, the
        // same as the left region.
        List<String> rightPrintList = PrinterTextUtils.getLimitByteSubstringList(getRightText(), rightTextRegion - (midPoint + middleTextCount + 1) + 1);
        // Shorter lists yield "" for their missing rows through getLineText.
        lineNumber = Math.max(leftPrintList.size(), (Math.max(middlePrintList.size(), rightPrintList.size())));

        for (int i = 0; i < lineNumber; i++) {
            String itemLeftText = getLineText(leftPrintList, i);
            String itemMiddleText = getLineText(middlePrintList, i);
            String itemRightText = getLineText(rightPrintList, i);

            // A 10-byte left piece at midPoint 15 gets 5 spaces; a negative padding adds none
            // because the placeholder loop does not run.
            int paddingLeft = midPoint - PrinterTextUtils.getTextByteLength(itemLeftText);
            int paddingRight = totalLineTextCount - midPoint - PrinterTextUtils.getTextByteLength(itemMiddleText) - PrinterTextUtils.getTextByteLength(itemRightText);

            StringBuilder buffer = new StringBuilder();
            buffer.append(itemLeftText);
            buffer.append(getPlaceHolderBySize(paddingLeft, ' '));
            buffer.append(itemMiddleText);
            buffer.append(getPlaceHolderBySize(paddingRight, ' '));
            buffer.append(itemRightText);

            if(position != null){
                dpPosPrinterService.printText(buffer.toString(),getTextSize(),position + i);
            }else{
                dpPosPrinterService.printText(buffer.toString(), getTextSize(), toPrintAlignment(PRINT_ALIGNMENT_LEFT), getBold());
                // Without a position, each row is followed by a one-line feed unless
                // PrinterManager reports printer type "5".
                if(!PrinterManager.getPrinterType().equals("5")){
                    dpPosPrinterService.feedPaper(1);
                }
            }
        }
    }

    public int getLineNumber() {
        return lineNumber;
    }

    @Override
    public int getType() {
        return PrinterConstants.PRINT_INFO_COMPLEX_TEXT;
    }

    public int getTextSize() {
        if (textSize == null) {
            return 24;
        }
        return textSize;
    }

    public Boolean getBold() {
        if (bold == null) {
            return false;
        }
        return bold;
    }

    public String getLeftText() {
        if (leftText == null) {
            return "";
        }
        return leftText;
    }

    public String getMiddleText() {
        if (middleText == null) {
            return "";
        }
        return middleText;
    }

    public String getRightText() {
        if (rightText == null) {
            return "";
        }
        return rightText;
    }

    private String getPlaceHolderBySize(int paddingLeft, char space) {
        StringBuilder placeHolderBuffer = new StringBuilder();
        for (int i = 0; i < paddingLeft; i++) {
            placeHolderBuffer.append(space);
        }
        return placeHolderBuffer.toString();
    }

    private String getLineText(List<String> texts, int index) {
        if (index < texts.size()) {
            return texts.get(index);
        }
        return "";
    }
}
