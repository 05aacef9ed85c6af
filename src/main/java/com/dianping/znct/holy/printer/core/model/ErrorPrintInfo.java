/*
 * Item whose print always throws a RuntimeException instead of printing; decodeJson has no case
 * for its type code, so it is never built from JSON.
 */
package com.dianping.znct.holy.printer.core.model;

import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.utils.PrinterConstants;

import java.io.Serializable;

public class ErrorPrintInfo extends BasePrintInfo implements Serializable {

    @Override
    public int getType() {
        return PrinterConstants.PRINT_INFO_ERROR;
    }

    @Override
    public void print(String printerType, DPPosPrinterService dpPosPrinterService, PrintTaskConfig printTaskConfig) {
        throw new RuntimeException("Error Print");
    }
}
