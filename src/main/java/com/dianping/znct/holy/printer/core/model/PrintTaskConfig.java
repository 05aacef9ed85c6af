/*
 * Mutable settings for one print task: the item list, print count, id, callback, printer type,
 * paper width and brand number. Every field is public and also has a getter and setter, except
 * ignorePrintFinishedEvent, which is reached only as a field.
 */
package com.dianping.znct.holy.printer.core.model;

import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;

import java.util.List;

public class PrintTaskConfig {

    /**
     * Null until set; nothing here creates an empty list.
     */
    public List<BasePrintInfo> printInfoList;

    public int printCount = 1;

    public String printId = "";

    public DPPosPrintCallback printCallback;

    public String printerType;

    /**
     * Stays 0 until set; no default width is chosen here.
     */
    public int printPaperWidth;

    /**
     * Defaults to 1 when not set.
     */
    public int bluetoothPrinterBrand = 1;

    /**
     * 是否忽略打印完成事件，默认false
     */
    public boolean ignorePrintFinishedEvent = false;

    public List<BasePrintInfo> getPrintInfoList() {
        return printInfoList;
    }

    public void setPrintInfoList(List<BasePrintInfo> printInfoList) {
        this.printInfoList = printInfoList;
    }

    public int getPrintCount() {
        return printCount;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public DPPosPrintCallback getPrintCallback() {
        return printCallback;
    }

    public void setPrintCallback(DPPosPrintCallback printCallback) {
        this.printCallback = printCallback;
    }

    public String getPrinterType() {
        return printerType;
    }

    public void setPrinterType(String printerType) {
        this.printerType = printerType;
    }

    public String getPrintId() {
        return printId;
    }

    public void setPrintId(String printId) {
        this.printId = printId;
    }

    public int getPrintPaperWidth() {
        return printPaperWidth;
    }

    public void setPrintPaperWidth(int printPaperWidth) {
        this.printPaperWidth = printPaperWidth;
    }

    public int getBluetoothPrinterBrand() {
        return bluetoothPrinterBrand;
    }

    public void setBluetoothPrinterBrand(int bluetoothPrinterBrand) {
        this.bluetoothPrinterBrand = bluetoothPrinterBrand;
    }
}
