/*
 * Describes one block of text for a receipt and prints it through DPPosPrinterService. print first
 * asks getLineNumber how many lines to emit. It then splits the text with PrinterTextUtils, using
 * the inherited getLineMaxTextCount as the limit. Each piece goes either to a fixed row, when
 * position is set, or out with alignment and bold, and the last line is trimmed with
 * ellipsizeEndText when the text overflows. The setters return this so options can be chained
 * before print, and unset options fall back to defaults in the getters; two of those getters also
 * store the default back into the field.
 */
package com.dianping.znct.holy.printer.core.model;

import android.text.TextUtils;

import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.utils.CLog;
import com.dianping.znct.holy.printer.core.utils.PrinterConstants;
import com.dianping.znct.holy.printer.core.utils.PrinterTextUtils;

import java.io.Serializable;
import java.util.List;

public class TextPrintInfo extends BasePrintInfo implements Serializable {
    private String text;
    /**
     * When non-null, print uses the row-indexed printText overload and skips alignment, bold, the
     * ellipsis and paper feeding.
     */
    private Integer position;
    private Integer textSize;
    /**
     * Null, zero, or any negative other than -1 limits output to one line, while -1 removes the
     * limit; see getLineNumber.
     */
    private Integer maxLineNumber;
    private String ellipsizeEndText;
    private Boolean isAutoFeedPaper;
    /**
     * Only used on the path without position, where it goes through the inherited
     * toPrintAlignment.
     */
    private int alignment = 0;
    private Boolean bold;

    public TextPrintInfo(String text) {
        this.text = text;
    }

    public TextPrintInfo(String text, int textSize) {
        this.text = text;
        this.textSize = textSize;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * 设置内容对齐方式
     *
     * @param alignment 对齐方式
     * @return me
     */
    public TextPrintInfo setAlignment(int alignment) {
        this.alignment = alignment;
        return this;
    }

    /**
     * 设置打印起始位置
     *
     * @param position 位置
     * @return me
     */
    public TextPrintInfo setPosition(Integer position) {
        this.position = position;
        return this;
    }

    /**
     * 设置打印行数，只有打印内容较长时才会生效
     *
     * @param maxLineNumber 行数
     * @return me
     */
    public TextPrintInfo setMaxLineNumber(Integer maxLineNumber) {
        this.maxLineNumber = maxLineNumber;
        return this;
    }

    /**
     * 设置替换省略号（...）的文字
     *
     * @param ellipsizeEndText 替换文字
     * @return me
     */
    public TextPrintInfo setEllipsizeEndText(String ellipsizeEndText) {
        this.ellipsizeEndText = ellipsizeEndText;
        return this;
    }

    /**
     * 设置加粗
     *
     * @param bold true加粗
     * @return me
     */
    public TextPrintInfo setBold(Boolean bold) {
        this.bold = bold;
        return this;
    }

    /**
     * 设置是否自动换行
     *
     * @param isAutoFeedPaper true自动换行
     * @return me
     */
    public TextPrintInfo setAutoFeedPaper(Boolean isAutoFeedPaper) {
        this.isAutoFeedPaper = isAutoFeedPaper;
        return this;
    }

    /**
     * 获取内容对齐方式
     *
     * @return 对齐方式
     */
    public int getAlignment() {
        return alignment;
    }

    /**
     * 该方法默认isAutoFeedPaper是true，如果有其他类型TextPrintInfo不想自动换行的要派生一个类专门给打印机管理类打印时候用
     *
     * @param printerType   打印机型
     * @param printerService 打印机服务
     */
    @Override
    public void print(String printerType, DPPosPrinterService printerService, PrintTaskConfig printTaskConfig) {
        // getLineNumber splits the same text with the same limit, so lineNumber comes from the
        // size of this list, capped by maxLineNumber or forced to 1.
        int lineNumber = getLineNumber(printerType, printTaskConfig);
        List<String> ss = PrinterTextUtils.getLimitByteSubstringList(getText(), getLineMaxTextCount(printerType, getTextSize(), printTaskConfig));
        //已标准文本列表格式打出，
        if (position != null) {
            // Rows are consecutive: with position 2 and three lines, the pieces go to rows 2, 3
            // and 4.
            for (int i = 0; i < lineNumber; i++) {
                String s = ss.get(i);
                printerService.printText(s, getTextSize(), position + i);
            }
        } else {
            for (int i = 0; i < lineNumber; i++) {
                String s = ss.get(i);
                if (i == lineNumber - 1) {
                    //最后一行超过了整张纸的长度，需将超出的部分用ellipsizeEndText代替
                    if (PrinterTextUtils.getTextByteLength(getText()) > getLineMaxTextCount(printerType, getTextSize(), printTaskConfig) * lineNumber) {
                        s = s.substring(0, s.length() - getEllipsizeEndText().length()) + getEllipsizeEndText();
                    }
                }
                // Empty pieces are not sent, but the paper feed below still runs for them, so a
                // blank piece still advances the paper.
                if (!TextUtils.isEmpty(s)) {
                    printerService.printText(s, getTextSize(), toPrintAlignment(alignment), getBold());
                }
                // Feeds one line after each piece unless the printer type is EPOS or auto feed is
                // off; getAutoFeedPaper treats null as on.
                if (!printerType.equals(PrinterConstants.PRINTER_TYPE_EPOS) && getAutoFeedPaper()) {
                    printerService.feedPaper(1);
                }
            }
        }
    }

    public Boolean getBold() {
        if (bold == null) {
            return false;
        }
        return bold;
    }

    /**
     * Returns 24 when no size was given, without storing it.
     */
    public int getTextSize() {
        if (textSize == null) {
            return 24;
        } else {
            return textSize;
        }
    }

    /**
     * Maps null and "" to "", so the PrinterTextUtils calls in this class get a non-null string.
     */
    public String getText() {
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            return text;
        }
    }

    /**
     * Unlike getBold and getTextSize, this getter writes the default true into the field on its
     * first call.
     */
    public Boolean getAutoFeedPaper() {
        if (isAutoFeedPaper == null) {
            isAutoFeedPaper = true;
        }
        return isAutoFeedPaper;
    }

    /**
     * Stores "" on first call, so when nothing was set, the ellipsis step in print leaves the last
     * line unchanged.
     */
    public String getEllipsizeEndText() {
        if (ellipsizeEndText == null) {
            ellipsizeEndText = "";
        }
        return ellipsizeEndText;
    }

    /**
     * Checks the raw field rather than getText, so null or empty text returns 1 without splitting.
     * Example: text that splits into 5 pieces gives 5 with maxLineNumber -1, 3 with maxLineNumber
     * 3, and 1 when maxLineNumber is null or 0.
     */
    public int getLineNumber(String printerType, PrintTaskConfig printTaskConfig) {
        int prepareLineNumber = 1;
        if (!TextUtils.isEmpty(text)) {
            prepareLineNumber = PrinterTextUtils.getLimitByteSubstringList(getText(), getLineMaxTextCount(printerType, getTextSize(), printTaskConfig)).size();
            // maxLineNumber == -1 即不限制行数，否则按照文字分行数，文字分行最小是1，因此maxLineNumber要 > 0
            if (maxLineNumber != null && maxLineNumber == -1) {
                prepareLineNumber = prepareLineNumber;
            } else if (maxLineNumber != null && maxLineNumber > 0) {
                prepareLineNumber = Math.min(maxLineNumber, prepareLineNumber);
            } else {
                prepareLineNumber = 1;
            }
        }
        return prepareLineNumber;
    }

    private void log(String msg) {
        CLog.i("TextPrintInfo", msg);
    }

    @Override
    public int getType() {
        return PrinterConstants.PRINT_INFO_TEXT;
    }

}
