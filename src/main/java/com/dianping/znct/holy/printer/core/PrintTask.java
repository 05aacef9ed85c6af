/*
 * Builder that fills one PrintTaskConfig through chained setters and hands it to
 * PrinterManager.print. print throws a RuntimeException when the info list is empty, before
 * anything is handed on. The same config object is kept, so a second print call submits it again
 * with any values set in between. onDestory drops the callback reference held by the config.
 */
package com.dianping.znct.holy.printer.core;

import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintTaskConfig;
import com.dianping.znct.holy.printer.core.utils.CollectionUtils;

import java.util.List;

public class PrintTask {
    private PrintTaskConfig printTaskConfig;

    /**
     * Private so that instances come only from newInstance, each with its own fresh config.
     */
    private PrintTask() {
        printTaskConfig = new PrintTaskConfig();
    }

    public static PrintTask newInstance() {
        return new PrintTask();
    }

    public PrintTask setPrintInfoList(List<BasePrintInfo> printInfoList) {
        printTaskConfig.printInfoList = printInfoList;
        return this;
    }

    public PrintTask setPrintCount(int printCount) {
        printTaskConfig.printCount = printCount;
        return this;
    }

    public PrintTask setPrintCallback(DPPosPrintCallback printCallback) {
        printTaskConfig.setPrintCallback(printCallback);
        return this;
    }

    public PrintTask setPrinterType(String printerType) {
        printTaskConfig.printerType = printerType;
        return this;
    }

    public PrintTask setPrintId(String printId) {
        printTaskConfig.printId = printId;
        return this;
    }

    public PrintTask setPrintPaperWidth(int printPaperWidth) {
        printTaskConfig.printPaperWidth = printPaperWidth;
        return this;
    }

    public PrintTask setBluetoothPrinterBrand(int bluetoothPrinterBrand) {
        printTaskConfig.bluetoothPrinterBrand = bluetoothPrinterBrand;
        return this;
    }


    public PrintTask print() {
        if (CollectionUtils.isEmpty(printTaskConfig.printInfoList)) {
            throw new RuntimeException("printInfoList must not be empty");
        }
        PrinterManager.print(printTaskConfig);
        return this;
    }

    public void onDestory(){
        printTaskConfig.setPrintCallback(null);
    }
}
