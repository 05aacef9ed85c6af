/*
 * Feeds the paper by a number of blank lines, one by default and also when the count is null.
 */
package com.dianping.znct.holy.printer.core.model;

import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.utils.PrinterConstants;

import java.io.Serializable;

public class EmptyLinePrintInfo extends BasePrintInfo implements Serializable {
    private Integer lineCount;

    public EmptyLinePrintInfo(int lineCount) {
        super();
        this.lineCount = lineCount;
    }

    public EmptyLinePrintInfo() {
        super();
        this.lineCount = 1;
    }

    public void setLineCount(Integer lineCount) {
        this.lineCount = lineCount;
    }

    @Override
    public void print(String printerType,DPPosPrinterService dpPosPrinterService, PrintTaskConfig printTaskConfig) {
        // A count of zero returns without calling feedPaper; negative values reach feedPaper
        // unchanged.
        if (getLineCount() == 0) {
            return;
        }
        dpPosPrinterService.feedPaper(getLineCount());
    }

    public int getLineCount() {
        if (lineCount == null) {
            return 1;
        }
        return lineCount;
    }

    @Override
    public int getType() {
        return PrinterConstants.PRINT_INFO_EMPTY_LINE;
    }
}
