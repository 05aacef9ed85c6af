/*
 * Runs print jobs off the caller's thread on one of five single-thread executors chosen by printer
 * type. Jobs of the same type therefore run one after another, while types 1 to 5 can print in
 * parallel. Each job posts progress callbacks to the main thread and checks Bluetooth for types
 * "1" and "2". It broadcasts order-state transitions locally, then prints the task the requested
 * number of times with a configured pause between copies. One eagerly created instance is shared.
 */
package com.dianping.znct.holy.printer.core;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dianping.znct.holy.printer.common.utils.PrintData;
import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;
import com.dianping.znct.holy.printer.core.model.PrintResult;
import com.dianping.znct.holy.printer.core.utils.CLog;
import com.dianping.znct.holy.printer.core.utils.PrinterConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrintThreadPoolManager {
    /**
     * Created when the class loads; the constructor builds the executors and the main-thread
     * handler once.
     */
    private static PrintThreadPoolManager printThreadPoolManager = new PrintThreadPoolManager();

    public static PrintThreadPoolManager getInstance() {
        return printThreadPoolManager;
    }

    /**
     * 根据打印机类型 使用不同的线程池。
     */
    private List<ExecutorService> singleThreadExecutorList = new ArrayList<>();
    /**
     * Must equal the number of executors built in the constructor, because getPrinterTypeExecutor
     * indexes the list with type minus one.
     */
    private static final int PRINTER_TYPE_COUNT = 5;//类型 1~5 各用一条打印线程，其他类型共用第一条线程。
    /**
     * Callbacks raised from executor threads are posted through this handler so that listeners run
     * on the main thread.
     */
    private Handler mMainHandler;

    /**
     * Action of every broadcast sent by updateOrderLog; a receiver must register for this action
     * to follow print progress.
     */
    public static final String BROADCAST_TAG = "com.dianping.znct.holy.printer.common.PrinterIntentService";

    private PrintThreadPoolManager() {
        for (int i = 0; i < PRINTER_TYPE_COUNT; i++) {
            singleThreadExecutorList.add(Executors.newSingleThreadExecutor());
        }
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void print(final Context context, final DPPosPrinterTask task, final String printerType,
            final int mPrintTime) {
        log("print",
                "printId = " + task.getPrintId() + "printerType = " + printerType + " mPrintTime = " + mPrintTime);
        // Time of queueing, compared with the job's start time so that a wait of over a minute
        // gets logged.
        final long printStartTime = System.currentTimeMillis();
        // This first "wait" entry is delivered on the caller's thread, while later callbacks go
        // through the main handler.
        if (task.createCallBack() != null) {
            task.createCallBack().onPrintLog(System.currentTimeMillis(), "wait");
        }
        getPrinterTypeExecutor(printerType).execute(new Runnable() {
            @Override
            public void run() {
                log("print", "doPrintTask start printId = " + task.getPrintId() + " printerType = "
                        + printerType + " mPrintTime = " + mPrintTime);
                final long doPrintTaskStartTime = System.currentTimeMillis();
                if (task.createCallBack() != null) {
                    // The null check is repeated inside the runnable because the callback is
                    // fetched again when the main thread runs it.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (task.createCallBack() != null) {
                                task.createCallBack().onPrintLog(doPrintTaskStartTime, "run");
                            }
                        }
                    });
                }
                // 60 * 1000 ms is one minute; this only logs and does not cancel the job.
                if ((doPrintTaskStartTime - printStartTime) > 60 * 1000) {
                    loge("调起打印任务超过 1 分钟", "printId = " + task.getPrintId() + "printerType = " + printerType + " mPrintTime = "
                            + mPrintTime);
                }
                // Blocks this executor's only thread, including the pauses between copies, so
                // later jobs of the same type wait until it returns.
                doPrintTask(context, task, printerType, mPrintTime);
                if ((System.currentTimeMillis() - doPrintTaskStartTime) > 60 * 1000) {
                    loge("打印超过 1 分钟", "printId = " + task.getPrintId() + "printerType = " + printerType + " mPrintTime = "
                            + mPrintTime);
                }
                log("print", "doPrintTask end printerType = " + printerType + " mPrintTime = " + mPrintTime);
            }
        });

    }

    /**
     * 根据打印机类型，选择不同的线程池。  线程池控制只运行一条线程。
     *
     * @param printerType 打印机类型
     * @return
     */
    private ExecutorService getPrinterTypeExecutor(String printerType) {
        //默认使用这个线程池。
        int printerId = Integer.valueOf(printerType);
        // Integer.valueOf throws NumberFormatException for a null or non-numeric type.
        // Out-of-range numbers fall back to the first executor: "3" uses index 2, while "0" or "9"
        // use index 0.
        if (printerId < 1 || printerId > PRINTER_TYPE_COUNT) {
            printerId = 1;
        }

        return singleThreadExecutorList.get(printerId - 1);
    }


    /**
     * 1、蓝牙连接判断
     * 2、打印
     */
    private void doPrintTask(Context context, DPPosPrinterTask task, String printerType, final int mPrintTime) {
        // Runs on an executor thread. For types "1" and "2", Bluetooth must be enabled and a
        // device connected; otherwise the job marks the shared state disconnected, reports one
        // failure per requested copy and returns without printing. Other types skip this check.
        log("doPrintTask", "printerType = " + printerType + " mPrintTime = " + mPrintTime);
        DPPosPrintCallback mPrintCallback = task.createCallBack();
        if (printerType.equals("1") ||
                printerType.equals("2")) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            boolean isBluetoothClosed = mBluetoothAdapter == null || (!mBluetoothAdapter.isEnabled());
            boolean isBluetoothDisonnect = !PrinterManager.hasConnectedBluetoothDevice(); //是否连接蓝牙
            log("doPrintTask", "isBluetoothClosed = " + isBluetoothClosed +
                    " isBluetoothDisonnect = " + isBluetoothDisonnect);
            // A closed adapter takes precedence over a missing connection, so with Bluetooth off
            // the reason is "bluetoothClosed" even though no device is connected either.
            String errorReason = "";
            if (isBluetoothClosed) {
                errorReason = "bluetoothClosed";
            } else if (isBluetoothDisonnect) {
                errorReason = "bluetoothDisonnect";
            }
            // Synchronizing on the shared PrintData instance keeps this job's one or two
            // broadcasts together, so they do not interleave with a job on another executor that
            // locks the same object.
            synchronized (PrintData.getIntance()) {
                if (isBluetoothClosed) {
                    updateOrderLog(context, task, "bluetooth_closed", "print_task_fail");
                } else {
                    updateOrderLog(context, task, "bluetooth_open", "bluetooth_connected");
                    if (isBluetoothDisonnect) {
                        updateOrderLog(context, task, "bluetooth_disconnected",
                                "print_task_fail");
                    } else {
                        updateOrderLog(context, task, "bluetooth_connected",
                                "print_start");
                    }
                }
            }
            if (isBluetoothClosed || isBluetoothDisonnect) {
                //更新状态
                log("doPrintTask", "PrinterConstants.BLUETOOTH_STATE_DISCONNECTED");
                PrintData.getIntance().mState = PrinterConstants.BLUETOOTH_STATE_DISCONNECTED;
                // One failure per requested copy: mPrintTime 2 posts two results with indexes 0
                // and 1, each carrying code 1000 and the reason above, while 0 copies posts none.
                for (int index = 0; index < mPrintTime; index++) {
                    log("doPrintTask", "onPrintFailed " + task.getPrintId() + " " + index);
                    onPrintFailed(mPrintCallback, new PrintResult(index, false).setErrorInfo(1000, errorReason));
                }
                return;
            }
        }
        // Reached for non-Bluetooth types, or when Bluetooth is on and connected; onPrePrint is
        // posted once before any copy.
        updateOrderLog(context, task, "print_start",
                "print_task_start");
        //记录信息
        log("doPrintTask", "updatePrintCallBack " + task.getPrintId());
        onPrePrint(mPrintCallback);
        for (int mPrintIndex = 0; mPrintIndex < mPrintTime; mPrintIndex++) {
            log("doPrintTask", "task " + task.getPrintId() + " : mPrintIndex = " + mPrintIndex);
            //记录信息
            updateOrderLog(context, task, "print_task_start", "print_task_end");
            log("doPrintTask", "task " + task.getPrintId() + " : mPrintIndex = " + mPrintIndex + " startPrint");
            // Each copy gets its zero-based index and the printer that PrinterManager resolves for
            // this type.
            task.createPrinterTask(mMainHandler, PrinterManager.getPrinter(printerType), mPrintIndex);
            //两次打印之间间隔 printInterval 毫秒
            printSleep(PrintData.getIntance().mConfig.printInterval);
        }
    }

    /**
     * The timestamp is taken on the executor thread before posting, so it records when printing
     * was about to start, not when the main thread ran the callback.
     */
    private void onPrePrint(final DPPosPrintCallback mPrintCallback) {
        log("mPrintCallback", "onPrePrint start");
        final long currentTime = System.currentTimeMillis();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPrintCallback != null) {
                    mPrintCallback.onPrePrint(currentTime);
                    log("mPrintCallback", "onPrePrint");
                } else {
                    log("mPrintCallback", "onPrePrint mPrintCallback == null");
                }
            }
        });
    }

    /**
     * Same pattern as onPrePrint: the time is taken before posting, and a null callback is only
     * logged.
     */
    private void onPrintFailed(final DPPosPrintCallback mPrintCallback, final PrintResult printResult) {
        log("mPrintCallback", "onPrePrint start");
        final long currentTime = System.currentTimeMillis();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPrintCallback != null) {
                    mPrintCallback.onPrintFailed(currentTime, printResult);
                    log("mPrintCallback", "onPrePrint");
                } else {
                    log("mPrintCallback", "onPrePrint mPrintCallback == null");
                }
            }
        });
    }

    /**
     * Each call sends one local broadcast carrying the step from currentAction to nextAction for
     * this printId; LocalBroadcastManager delivers it only inside the app process.
     */
    private void updateOrderLog(Context context, DPPosPrinterTask task, String currentAction, String nextAction) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_TAG);
        intent.putExtra("currentAction",
                currentAction);
        intent.putExtra("nextAction", nextAction);
        intent.putExtra("printId", task.getPrintId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * An interrupt is caught and printed, so the loop simply goes on to the next copy without the
     * full pause.
     */
    private void printSleep(int mPrintInterval) {
        try {
            Thread.sleep(mPrintInterval);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void log(String tag, String message) {
        CLog.i("PrintThreadPoolManager", "[" + tag + "] " + message);
    }

    /**
     * Unlike log, uses the given tag directly as the log tag and adds no prefix.
     */
    private void loge(String tag, String message) {
        CLog.e(tag, message);
    }
}
