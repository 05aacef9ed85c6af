/*
 * Reports a print result, success or failure, by printer name.
 */
package com.dianping.horai.printer.phoneprinter;

public interface DPPosPrintCallback {
    void onPrintSuccess(String printerName);

    void onPrintFailed(String printerName);
}
