/*
 * Describes one print job: how to lay its content onto a service, and which callback hears the
 * result.
 */
package com.dianping.horai.printer.phoneprinter;

import com.dianping.horai.printer.IHoraiPrintCallback;

public interface DPPosPrinterTask {

    /**
     * 创建打印任务
     */
    DPPosPrinterService createPrinterTask(DPPosPrinterService service);

    /**
     * 打印回调
     */
    IHoraiPrintCallback createCallBack();
}
