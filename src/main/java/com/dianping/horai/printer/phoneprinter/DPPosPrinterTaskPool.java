/*
 * Holds the one shared printer service and runs print jobs on it. The service is created lazily as
 * a PhonePrinter and can be torn down and rebuilt. Connecting and disconnecting run on new
 * threads. A print job is wrapped in a task queued on PrintService, which opens the printer,
 * writes the set number of copies, retries on failure and reports the outcome through the job's
 * callback along with the time the job was submitted.
 */
package com.dianping.horai.printer.phoneprinter;

import com.dianping.horai.HoraiApplication;
import com.dianping.horai.base.printer.HoraiPrinterException;
import com.dianping.horai.printer.IHoraiPrintCallback;
import com.dianping.horai.printer.phoneprinter.resservice.ResTask;
import com.dianping.horai.printer.phoneprinter.resservice.impl.AbstractResTask;

public class DPPosPrinterTaskPool {

    /**
     * Shared by every static method; it is null only before first use and briefly during
     * resetPrintService.
     */
    private static DPPosPrinterService printerService = null;

    /**
     * synchronized so that concurrent first callers get the same instance.
     */
    public synchronized static DPPosPrinterService getPrinterService() {
        if (printerService == null) {
            printerService = new PhonePrinter();
        }
        return printerService;
    }

    public static void connectPrinter() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Closes any current connection before opening a new one, away from the calling
                // thread.
                DPPosPrinterTaskPool.getPrinterService().closeConnect();
                DPPosPrinterTaskPool.getPrinterService().connectPrinter();
            }
        }).start();
    }

    public static void disConnectPrinter() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DPPosPrinterTaskPool.getPrinterService().closeConnect();
            }
        }).start();
    }

    /**
     * Releases the old service, then builds a new one and initialises it with the application
     * context.
     */
    public static void resetPrintService() {
        if (printerService != null) {
            printerService.releasePrinter();
            printerService = null;
        }
        DPPosPrinterTaskPool.getPrinterService().initPrint(HoraiApplication.Companion.instance());
    }


    public static void submitPrintTask(final DPPosPrinterTask task, final int retryCount) {
        // Stamped once and passed to every callback for this job, so the pre-print, success and
        // failure reports can be matched to each other.
        final long printTime = System.currentTimeMillis();
        task.createCallBack().onPrePrint(printTime);
        if (BluetoothUtils.ifHasBondBluetoothDevice()) {
            AbstractResTask resTask = new AbstractResTask() {
                @Override
                public void execute() {
                    // Number of copies per successful attempt, read when the task runs rather than
                    // when it is submitted.
                    int printCount = PrinterUtils.getPrintCount(HoraiApplication.Companion.instance());
                    boolean ret = false;
                    // The callback is stored on the shared service because the finish listener
                    // reads it back from there.
                    DPPosPrinterTaskPool.getPrinterService().setPrintCallBack(task.createCallBack());
                    // Each pass is one attempt. With retryCount 3 and printCount 2: a first pass
                    // that is not CONNECTED does nothing, a connected second pass lays out two
                    // tickets, endPrint returns true and the loop stops. With retryCount 0 no
                    // attempt runs and the task fails.
                    for (int i = 0; i < retryCount; i++) {
                        DPPosPrinterTaskPool.getPrinterService().startPrint();
                        if (DPPosPrinterTaskPool.getPrinterService().getConnectStatus() == DPPosPrinterService.ConnectStatus.CONNECTED) {
                            for (int j = 0; j < printCount; j++) {
                                task.createPrinterTask(DPPosPrinterTaskPool.getPrinterService()).submitPrint();
                            }
                            // Success is decided by endPrint's result alone.
                            ret = DPPosPrinterTaskPool.getPrinterService().endPrint();
                            if (ret) {
                                break;
                            } else if (i >= retryCount) {
                                break;
                            }
                        }
                    }
                    finish(ret ? ResTask.TaskStatus.SUCCESS : ResTask.TaskStatus.FAIL);
                }
            };
            resTask.addTaskExeListener(new ResTask.TaskListener() {
                @Override
                public void taskFinish(ResTask task, ResTask.TaskStatus status) {
                    IHoraiPrintCallback horaiPrintCallback = DPPosPrinterTaskPool.getPrinterService().getPrintCallBack();
                    if (horaiPrintCallback != null) {
                        if (status == ResTask.TaskStatus.SUCCESS) {
                            horaiPrintCallback.onPrintSuccess(printTime);
                        } else {
                            horaiPrintCallback.onPrintFail(printTime, new HoraiPrinterException(0, "fail"));
                        }
                    }
                }
            });
            PrintService.getService().submitTask(resTask);
        } else {
            // Without a bonded chosen device the job fails at once on the calling thread and
            // nothing is queued.
            task.createCallBack().onPrintFail(printTime, new HoraiPrinterException(0, "fail"));
        }
    }

    /**
     * Returns true when the printer is not CONNECTED, which includes while it is CONNECTING.
     */
    public static boolean checkDeviceStatus() {
        return (DPPosPrinterTaskPool.getPrinterService().getConnectStatus() != DPPosPrinterService.ConnectStatus.CONNECTED);
    }
}
