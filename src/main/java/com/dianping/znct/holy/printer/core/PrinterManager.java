/*
 * Static facade holding the current built-in printer type, the Bluetooth printer type and the
 * application context. Backends come from PrinterFactory, one per type. Types "1" and "2" count as
 * Bluetooth and are judged connected by the PrinterHelper service; other types by their backend's
 * isConnected. Printing resolves a type (the caller's, else the connected one), wraps the config
 * in a task and hands it to the print thread pool. init should run first: until then the context
 * is null, the Bluetooth type is not read from preferences, and print passes a null context.
 */
package com.dianping.znct.holy.printer.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dianping.znct.holy.printer.common.CommonPrinter;
import com.dianping.znct.holy.printer.common.PrinterHelper;
import com.dianping.znct.holy.printer.common.utils.BluetoothUtils;
import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;
import com.dianping.znct.holy.printer.core.listener.OnClientSocketCloseFailed;
import com.dianping.znct.holy.printer.core.listener.PrinterConnectStatusListener;
import com.dianping.znct.holy.printer.core.model.PrintResult;
import com.dianping.znct.holy.printer.core.model.PrintTaskConfig;
import com.dianping.znct.holy.printer.core.utils.CLog;
import com.dianping.znct.holy.printer.core.utils.PrinterPreferencesUtils;
import com.dianping.znct.holy.printer.tag.TagPrinter;

/**
 * The printer framework's centre: the current printer type (the built-in printer found by the
 * detect rules, "1" when none), the Bluetooth printer type (kept in preferences), the backends, and
 * the print entry that queues a task on the print threads.
 */
public class PrinterManager {
    /**
     * Preference key under which the Bluetooth printer type is persisted.
     */
    private static final String KEY_BLUETOOTH_PRINTER_TYPE = "BluetoothPrinterType";

    private static Context sContext;
    /**
     * Starts as "1"; setPrinterType ignores empty values, so it is never empty.
     */
    private static String sPrinterType = "1";
    /**
     * Null until first read from preferences, then cached.
     */
    private static String sBluetoothPrinterType;

    private PrinterManager() {
    }

    /**
     * Readies the current printer's backend and the Bluetooth printer service (which reconnects the
     * saved Bluetooth printer).
     */
    public static void init(Context context) {
        // Stored first because getBluetoothPrinterType and hasConnectedPrinter read it.
        sContext = context.getApplicationContext();
        log("init", "printerType = " + getPrinterType() + " bluetoothPrinterType = " + getBluetoothPrinterType());
        // Bluetooth backends are not initialised here; the printer service does that through
        // initPrinter.
        if (!isBluetoothType(getPrinterType())) {
            getPrinter(getPrinterType()).initPrint(sContext, null);
        }
        PrinterHelper.getInstance().initPrintService(sContext);
    }

    /**
     * Called by the printer service: the Bluetooth backends report their connection to the listener.
     */
    public static void initPrinter(Context context, PrinterConnectStatusListener listener,
            OnClientSocketCloseFailed onClientSocketCloseFailed) {
        if (sContext == null) {
            sContext = context.getApplicationContext();
        }
        // The casts hold because PrinterFactory makes a CommonPrinter for "1" and a TagPrinter for
        // "2". Both Bluetooth backends report to the same listener.
        CommonPrinter commonPrinter = (CommonPrinter) getPrinter("1");
        commonPrinter.setPrinterConnectStatusListener(listener);
        commonPrinter.setOnClientSocketCloseFailed(onClientSocketCloseFailed);
        commonPrinter.initPrint(context, null);
        TagPrinter tagPrinter = (TagPrinter) getPrinter("2");
        tagPrinter.setPrinterConnectStatusListener(listener);
        tagPrinter.setOnClientSocketCloseFailed(onClientSocketCloseFailed);
        tagPrinter.initPrint(context, null);
    }

    public static DPPosPrinterService getPrinter(String printerType) {
        return PrinterFactory.getPrinter(printerType);
    }

    public static String getPrinterType() {
        return sPrinterType;
    }

    public static void setPrinterType(String printerType) {
        if (!TextUtils.isEmpty(printerType)) {
            sPrinterType = printerType;
        }
    }

    public static String getBluetoothPrinterType() {
        if (sBluetoothPrinterType == null) {
            // Without a context it returns "1" without caching it, so a call after init still
            // reads the saved value.
            if (sContext == null) {
                return "1";
            }
            sBluetoothPrinterType = PrinterPreferencesUtils.getString(sContext, KEY_BLUETOOTH_PRINTER_TYPE, "1");
        }
        return sBluetoothPrinterType;
    }

    public static void setBluetoothPrinterType(String printerType) {
        if (TextUtils.isEmpty(printerType)) {
            return;
        }
        // Memory is updated even without a context; the value is persisted only when one exists.
        sBluetoothPrinterType = printerType;
        if (sContext != null) {
            PrinterPreferencesUtils.putString(sContext, KEY_BLUETOOTH_PRINTER_TYPE, printerType);
        }
    }

    public static String getDeviceType() {
        return getPrinterType();
    }

    public static boolean isPos() {
        return getPrinter(getPrinterType()).isPos();
    }

    public static String getAutoDetectPrinterType(Context context) {
        return PrinterAutoDetectUtils.getAutoDetectPrinterType(context);
    }

    public static boolean updateAutoDetectRule(Context context, String rule) {
        return PrinterAutoDetectUtils.updateAutoDetectRule(context, rule);
    }

    public static void stopPrintService() {
        PrinterHelper.getInstance().release();
    }

    public static void keepAlive() {
        // Only the two Bluetooth backends have keepAlive; for other types this does nothing.
        DPPosPrinterService printer = getPrinter(getBluetoothPrinterType());
        if (printer instanceof CommonPrinter) {
            ((CommonPrinter) printer).keepAlive();
        } else if (printer instanceof TagPrinter) {
            ((TagPrinter) printer).keepAlive();
        }
    }

    public static int getState() {
        return PrinterHelper.getInstance().getState();
    }

    public static boolean hasConnectedBluetoothDevice() {
        return PrinterHelper.getInstance().hasConnectedBluetoothDevice();
    }

    public static boolean hasConnectedPrinter(String printerType) {
        // For a Bluetooth type, connected means it is the chosen Bluetooth type and the service
        // has a link: with "2" saved, asking for "1" is false even while connected.
        if (isBluetoothType(printerType)) {
            return printerType.equals(getBluetoothPrinterType()) && hasConnectedBluetoothDevice();
        }
        DPPosPrinterService printer = getPrinter(printerType);
        // The backend is initialised on each query, except before init has stored a context.
        if (sContext != null) {
            printer.initPrint(sContext, null);
        }
        return printer.isConnected();
    }

    public static boolean hasConnectedPrinter() {
        return !TextUtils.isEmpty(getConnectedType());
    }

    /**
     * The built-in printer when it is connected, else the connected Bluetooth printer, else the
     * current printer type (printing then reports the printer as not connected).
     */
    public static String getConnectedPrinterType() {
        String type = getConnectedType();
        return TextUtils.isEmpty(type) ? getPrinterType() : type;
    }

    private static String getConnectedType() {
        // The built-in printer wins when it is connected; the Bluetooth type is used only
        // otherwise.
        if (!isBluetoothType(getPrinterType()) && hasConnectedPrinter(getPrinterType())) {
            return getPrinterType();
        }
        if (hasConnectedBluetoothDevice()) {
            return getBluetoothPrinterType();
        }
        // The empty string means nothing is connected, which hasConnectedPrinter() relies on.
        return "";
    }

    public static int getLineMaxTextCount(String printerType, int textSize, PrintTaskConfig printTaskConfig) {
        return getPrinter(printerType).getLineMaxTextCount(textSize, printTaskConfig);
    }

    public static BluetoothDevice getBluetoothDevice(Context context) {
        return BluetoothUtils.getBluetoothDevice(context);
    }

    public static String getBluetoothDeviceName(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return "";
        }
        String name = bluetoothDevice.getName();
        // Falls back to the address when the device reports no name.
        return TextUtils.isEmpty(name) ? bluetoothDevice.getAddress() : name;
    }

    /**
     * Queues the task's copies on the thread of its printer type.
     */
    public static void print(String printerType, int printTime, DPPosPrinterTask task) {
        // The context is null if init has not run.
        PrintThreadPoolManager.getInstance().print(sContext, task, printerType, printTime);
    }

    public static void print(final PrintTaskConfig printTaskConfig) {
        // The resolved type is written back into the caller's config, so the backend's print sees
        // the same type the task was queued under.
        String printerType = TextUtils.isEmpty(printTaskConfig.printerType)
                ? getConnectedPrinterType() : printTaskConfig.printerType;
        printTaskConfig.printerType = printerType;
        print(printerType, printTaskConfig.printCount, new ConfigPrinterTask(printTaskConfig));
    }

    private static boolean isBluetoothType(String printerType) {
        return "1".equals(printerType) || "2".equals(printerType);
    }

    /**
     * Prints each copy of a PrintTaskConfig on the backend and reports success or failure per copy,
     * then "finished" after the last one.
     */
    private static class ConfigPrinterTask implements DPPosPrinterTask {
        private final PrintTaskConfig config;

        ConfigPrinterTask(PrintTaskConfig config) {
            this.config = config;
        }

        @Override
        public String getPrintId() {
            return config.printId;
        }

        @Override
        public DPPosPrintCallback createCallBack() {
            return config.getPrintCallback();
        }

        @Override
        public void createPrinterTask(Handler mainHandler, DPPosPrinterService printerService, final int printIndex) {
            PrintResult result;
            try {
                // Runs on the print thread. An exception becomes code 3000 and a null result code
                // 4000, so the callback always gets a result.
                result = printerService.print(printIndex, config);
            } catch (Exception e) {
                result = new PrintResult(printIndex, false).setErrorInfo(3000, String.valueOf(e.getMessage()));
            }
            if (result == null) {
                result = new PrintResult(printIndex, false).setErrorInfo(4000, "no result");
            }
            final PrintResult printResult = result;
            // The last copy is the one whose index reaches printCount - 1: with printCount 3,
            // index 2 is last; a printCount of 0 or less makes index 0 last as well.
            final boolean last = printIndex >= config.printCount - 1;
            log("createPrinterTask", "printId = " + config.printId + " index = " + printIndex
                    + " success = " + printResult.isSuccess());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The callback is fetched when the posted task runs on the main thread; when
                    // there is none, the result is dropped.
                    DPPosPrintCallback callback = config.getPrintCallback();
                    if (callback == null) {
                        return;
                    }
                    // One timestamp is shared by the copy's result event and the finished event.
                    long now = System.currentTimeMillis();
                    if (printResult.isSuccess()) {
                        callback.onPrintSuccess(now, printResult);
                    } else {
                        callback.onPrintFailed(now, printResult);
                    }
                    // Finished follows the last copy's own success or failure event, unless the
                    // config asks to skip it.
                    if (last && !config.ignorePrintFinishedEvent) {
                        callback.onPrintFinished(now, printResult);
                    }
                }
            });
        }
    }

    private static void log(String tag, String message) {
        CLog.i("PrinterManager", "[" + tag + "] " + message);
    }
}
