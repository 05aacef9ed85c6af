package com.dianping.znct.holy.printer.core;

import android.os.Handler;

import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;

/**
 * One print job as the print threads run it: its id, its callback, and the printing of one copy on a
 * printer backend (callbacks posted to the main handler).
 */
public interface DPPosPrinterTask {

    String getPrintId();

    DPPosPrintCallback createCallBack();

    void createPrinterTask(Handler mainHandler, DPPosPrinterService printerService, int printIndex);
}
