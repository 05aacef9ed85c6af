/*
 * Prints one line made of a text with a filler string repeated on both sides. print cuts the text
 * to the line budget from the inherited getLineMaxTextCount and works out how many filler copies
 * fit on each side. It then sends the padded line either to a fixed row, or with alignment code 1,
 * bold and a paper feed. print overwrites the text and wrapText fields with the cut text and the
 * default filler, so later calls reuse those values.
 */
package com.dianping.znct.holy.printer.core.model;

import android.text.TextUtils;

import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.dianping.znct.holy.printer.core.utils.PrinterConstants;
import com.dianping.znct.holy.printer.core.utils.PrinterTextUtils;

import java.io.Serializable;

public class WrapTextPrintInfo extends BasePrintInfo implements Serializable {
    private String text;
    private Integer textSize;
    private String wrapText;
    private Boolean bold;
    private Integer position;

    public WrapTextPrintInfo(String text, int textSize, String wrapText) {
        this.text = text;
        this.textSize = textSize;
        this.wrapText = wrapText;
    }

    public WrapTextPrintInfo(int textSize, String wrapText) {
        this.text = "";
        this.textSize = textSize;
        this.wrapText = wrapText;
    }

    public void setText(String text) {
        this.text = text;
    }

    public WrapTextPrintInfo setBold(Boolean bold) {
        this.bold = bold;
        return this;
    }

    public WrapTextPrintInfo setPosition(Integer position) {
        this.position = position;
        return this;
    }

    public int getTextSize() {
        if (textSize == null) {
            return 24;
        } else {
            return textSize;
        }
    }

    public Boolean getBold() {
        if (bold == null) {
            return false;
        }
        return bold;
    }

    @Override
    public void print(String printerType, DPPosPrinterService printerService, PrintTaskConfig printTaskConfig) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        text = PrinterTextUtils.getLimitByteSubstring(text, getLineMaxTextCount(printerType, getTextSize(), printTaskConfig));
        // Null or empty filler becomes a single space, so there is always something to pad with.
        if (TextUtils.isEmpty(wrapText) || wrapText.length() < 1) {
            wrapText = " ";
        }
        // Bytes left after the text are split between both sides, hence the factor 2. Example:
        // budget 32, text of 8 bytes and filler "-" of 1 byte leave 24 bytes, giving 12 copies per
        // side and 32 in total. Integer division drops any remainder and gives 0 copies when one
        // copy per side does not fit.
        int textX = getLineMaxTextCount(printerType, getTextSize(), printTaskConfig) - PrinterTextUtils.getTextByteLength(text);
        int space = textX / (PrinterTextUtils.getTextByteLength(wrapText) * 2);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < space; i++) {
            sb.append(wrapText);
        }
        if (position != null) {
            String s = sb + text + sb;
            printerService.printText(s, getTextSize(), position);
        } else {
            String s = sb + text + sb;
            printerService.printText(s, getTextSize(), toPrintAlignment(1), getBold());
            // The feed decision reads the global PrinterManager type, not the printerType argument
            // that TextPrintInfo checks.
            if (!PrinterManager.getPrinterType().equals(PrinterConstants.PRINTER_TYPE_EPOS)) {
                printerService.feedPaper(1);
            }
        }
    }

    @Override
    public int getType() {
        return PrinterConstants.PRINT_INFO_WRAP_TEXT;
    }
}
