/*
 * Carries an identify ID and order type through the item list without printing anything: print is
 * empty, and PrintInfoUtils finds the values by this type code. With no setters, the fields are
 * filled by Gson in decodeJson.
 */
package com.dianping.znct.holy.printer.core.model;

import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.utils.PrinterConstants;

import java.io.Serializable;

public class IdentifyIDPrintInfo extends BasePrintInfo implements Serializable {


    private int orderType;
    private String identifyId;

    public String getIdentifyId() {
        return identifyId;
    }

    public int getOrderType() {
        return orderType;
    }

    @Override
    public int getType() {
        return PrinterConstants.PRINT_INFO_IDENTIFY_ID;
    }

    @Override
    public void print(String printerType,DPPosPrinterService dpPosPrinterService, PrintTaskConfig printTaskConfig) {

    }
}
