/*
 * Base of every printable item: each subclass reports a fixed type code and renders itself in
 * print through a DPPosPrinterService, using the printer type and task config passed in by the
 * caller. The type code is copied into the serializable type field when the object is built.
 * Shared helpers map integer alignment codes to PrintAlignment and ask the printer for its line
 * capacity.
 */
package com.dianping.znct.holy.printer.core.model;

import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.PrintAlignment;
import com.dianping.znct.holy.printer.core.PrinterFactory;

import java.io.Serializable;

public abstract class BasePrintInfo implements Serializable {

    protected int type;

    public BasePrintInfo() {
        // Calls the subclass override before the subclass's own fields are initialized, so getType
        // must return a constant and not depend on instance state.
        this.type = getType();
    }
    public abstract int getType();

    public abstract void print(String printerType,DPPosPrinterService dpPosPrinterService, PrintTaskConfig printTaskConfig);

    /**
     * Capacity comes from the printer that PrinterFactory returns for printerType;
     * ComplexTextPrintInfo uses it as the column count for its layout.
     */
    public int getLineMaxTextCount(String printerType, int textSize, PrintTaskConfig printTaskConfig) {
        return PrinterFactory.getPrinter(printerType).getLineMaxTextCount(textSize, printTaskConfig);
    }

    public PrintAlignment toPrintAlignment(int printAlignment) {
        PrintAlignment alignment;
        // Only 0 and 1 map to LEFT and MIDDLE; 2 and any unknown code both fall to RIGHT.
        switch (printAlignment) {
            case PRINT_ALIGNMENT_LEFT:
                alignment = PrintAlignment.LEFT;
                break;
            case PRINT_ALIGNMENT_MIDDLE:
                alignment = PrintAlignment.MIDDLE;
                break;
            case PRINT_ALIGNMENT_RIGHT:
                alignment = PrintAlignment.RIGHT;
                break;
            default:
                alignment = PrintAlignment.RIGHT;
        }
        return alignment;
    }

    public static final int PRINT_ALIGNMENT_LEFT = 0;
    public static final int PRINT_ALIGNMENT_MIDDLE = 1;
    public static final int PRINT_ALIGNMENT_RIGHT = 2;
}
