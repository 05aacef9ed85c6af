/*
 * Drives a Sunmi device's built-in printer through the SunmiPrinterService that
 * InnerPrinterManager binds. initPrint starts the binding, stores the service once it connects and
 * builds the shared result callback. initPrinter creates the job queue and the main-thread handler
 * that the V1s path uses. print() checks the connection and the printer state, then has each print
 * item call back into printText, feedPaper, printQRCode or printBitmap. It adds two empty lines
 * and a cut. On a V1s the commands are buffered and committed, and a FIFO queue pairs each commit
 * callback with its job so the finish event goes to the right listener.
 */
package com.dianping.znct.holy.printer.sunmipos;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.dianping.znct.holy.printer.common.utils.PrinterUtils;
import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.PrintAlignment;
import com.dianping.znct.holy.printer.core.PrinterAutoDetectUtils;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.dianping.znct.holy.printer.core.listener.OnInitResultListener;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.EmptyLinePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintResult;
import com.dianping.znct.holy.printer.core.model.PrintTaskConfig;
import com.dianping.znct.holy.printer.core.utils.CLog;
import com.dianping.znct.holy.printer.core.utils.ESCUtils;
import com.dianping.znct.holy.printer.core.utils.PrinterPreferencesUtils;
import com.sunmi.peripheral.printer.ICallback;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.InnerResultCallbcak;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class SunmiPosPrinter implements DPPosPrinterService {

    /**
     * Set only by onConnected in initPrint and cleared by onDisconnected; every api* helper checks
     * it through checkServiceStatus, so commands issued before binding completes are skipped
     * without error.
     */
    private SunmiPrinterService woyouService;
    private InnerResultCallbcak commonCallback;
    private Handler mMainHandler;
    /**
     * Static, so it is shared by all instances; print() replaces it per job, and commonCallback
     * and setErrorInfo write into whichever job is current.
     */
    private static PrintResult printResult;
    /**
     * Boxed so that null means "not loaded yet"; isConnected fills it lazily from preferences.
     */
    private Boolean connected;
    public Context context;

    /**
     * FIFO of V1s jobs waiting for their commit callback; print() on a V1s relies on initPrinter
     * having created it.
     */
    private Queue<PrintTaskConfig> printTaskConfigQueue;

    /**
     * Recreates the queue, which drops any pending V1s entries, and sends printerInit only when
     * the service is already bound.
     */
    public void initPrinter(ICallback callback) {
        log("[initPrinter]");
        printTaskConfigQueue = new LinkedBlockingQueue<>();
        if (checkServiceStatus()) {
            try {
                log("[initPrinter] woyouService.printerInit");
                woyouService.printerInit(callback);
            } catch (RemoteException e) {
                log("[initPrinter] RemoteException", e);
                e.printStackTrace();
            }
        }
        // Lets the V1s commit callback, which arrives off the main thread, deliver onPrintFinished
        // on the main thread.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public final boolean checkServiceStatus() {
        return woyouService != null;
    }

    /**
     * Sets alignment, then bold on or off as raw ESC bytes, then the text, each as its own service
     * call reporting to the same callback. Bold is set explicitly every time, so the previous
     * item's bold state does not carry over.
     */
    private void apiPrintText(String text, float printerSize, boolean isBold, int align, ICallback callback) {
        if (checkServiceStatus()) {
            try {
                woyouService.setAlignment(align, callback);
                if (isBold) {
                    woyouService.sendRAWData(ESCUtils.boldOn(), callback);
                } else {
                    woyouService.sendRAWData(ESCUtils.boldOff(), callback);
                }
                // Font name is passed as an empty string; the size comes from getPrinterSize.
                woyouService.printTextWithFont(text, "", printerSize, callback);
            } catch (RemoteException e) {
                log("[apiPrintText] RemoteException", e);
                e.printStackTrace();
            }
        }
    }

    private void apiSendRawData(byte[] buffer, ICallback callback) {
        if (checkServiceStatus()) {
            try {
                woyouService.sendRAWData(buffer, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void apiPrintSpaceLine(int lines, ICallback callback) {
        if (checkServiceStatus()) {
            try {
                woyouService.lineWrap(lines, callback);
            } catch (RemoteException e) {
                log("[apiPrintSpaceLine] RemoteException", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Centers with alignment 1, prints the code, then feeds one line so the next item starts below
     * it.
     */
    private void apiPrintQr(String data, ICallback callback, int modulesize, int lever) {
        if (checkServiceStatus()) {
            try {
                woyouService.setAlignment(1, callback);
                woyouService.printQRCode(data, modulesize, lever, callback);
                woyouService.lineWrap(1, callback);
            } catch (RemoteException e) {
                log("[apiPrintQr] RemoteException", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Same center, print and one-line-feed sequence as apiPrintQr, but for an image.
     */
    private void apiPrintBitmap(Bitmap bitmap, ICallback callback){
        if(checkServiceStatus()){
            try {
                woyouService.setAlignment(1,callback);
                woyouService.printBitmap(bitmap,callback);
                woyouService.lineWrap(1,callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initPrint(Context context, OnInitResultListener onInitResultListener) {
        this.context = context;
        log("[initPrinter 2]");

        try {
            // Binding reports back through the callback, so woyouService may still be null when
            // this method returns.
            InnerPrinterManager.getInstance().bindService(context, new InnerPrinterCallback() {

                @Override
                protected void onConnected(SunmiPrinterService service) {
                    log("onServiceConnected");
                    woyouService = service;
                }

                @Override
                protected void onDisconnected() {
                    log("onServiceDisconnected");
                    woyouService = null;
                }
            });
        } catch (Exception e) {
            log("[initPrinter 2] bindService Exception", e);
        }

        // Each service call reports its success here. The value is ANDed into the current
        // printResult, so one failed call marks the whole job failed (true, true, false gives
        // false), and nothing sets it back to true.
        commonCallback = new InnerResultCallbcak() {
            @Override
            public void onRunResult(boolean isSuccess) throws RemoteException {
                if (!isSuccess) {
                    log("[initPrinter 2] onRunResult " + isSuccess);
                }
                if (printResult != null) {
                    printResult.setSuccess(printResult.isSuccess() && isSuccess);
                }
            }

            @Override
            public void onReturnString(String result) throws RemoteException {
                log("[initPrinter 2] onReturnString " + result);
            }

            @Override
            public void onRaiseException(int code, String msg) throws RemoteException {
                log("[initPrinter 2] onRaiseException " + code + " " + msg);
            }

            @Override
            public void onPrintResult(int code, String msg) throws RemoteException {
                log("[initPrinter 2] onPrintResult " + code + " " + msg);
            }
        };
        log("[initPrinter 2] end");
    }

    @Override
    public boolean canPrint() {
        // Needs a bound service and PrinterAutoDetectUtils.isT1HostPACM() returning false.
        return woyouService != null && !PrinterAutoDetectUtils.isT1HostPACM();
    }

    @Override
    public DPPosPrinterService startPrint(int printerIndex) {
        log("startPrint");
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, int maxLineWordCount, PrintAlignment align, boolean isBold) {
        // align.mType is passed through unchanged as the service's alignment value.
        apiPrintText(text, getPrinterSize(maxLineWordCount), isBold, align.mType, commonCallback);
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, int maxLineWordCount, int align) {
        return this;
    }

    @Override
    public DPPosPrinterService feedPaper(int lines) {
        apiPrintSpaceLine(lines, commonCallback);
        return this;
    }

    @Override
    public DPPosPrinterService cutPaper() {
        // GS V 66 n: feed and cut
        byte[] bytes = new byte[]{0x1D, 0x56, 0x42, 0x15};
        try {
            // Sent with a null callback, so the cut's outcome never reaches printResult; any
            // exception, including one from an unbound service, is caught here.
            woyouService.sendRAWData(bytes, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void endPrint(int count) {
        log("[endPrint]");
    }

    @Override
    public boolean connectPrinter(String address) {
        // The address is ignored. The connected flag is set and persisted only when canPrint
        // holds; otherwise the stored or default value is returned.
        if (canPrint()) {
            connected = true;
            saveConnectStatus(true);
        }
        return isConnected();
    }

    @Override
    public boolean isConnected() {
        if (connected == null) {
            // Default is true only when the printer type is "3". context comes from initPrint, so
            // that must run before the first call.
            boolean defaultValue = PrinterManager.getPrinterType().equals("3");
            connected = PrinterPreferencesUtils.getBoolean(context, getConnectStatusKey(), defaultValue);
        }
        return connected;
    }

    @Override
    public void saveConnectStatus(boolean connected) {
        PrinterPreferencesUtils.putBoolean(context, getConnectStatusKey(), connected);
    }

    @Override
    public DPPosPrinterService printQRCode(PrintTaskConfig printTaskConfig, String code, int posX, int posY, int moduleSize, int lever) {
        apiPrintQr(code, commonCallback, moduleSize, lever);
        return this;
    }

    @Override
    public DPPosPrinterService printBitmap(Bitmap bitmap) {
        apiPrintBitmap(bitmap,commonCallback);
        return this;
    }

    @Override
    public PrintResult print(int printCount, PrintTaskConfig printTaskConfig) {
        log("[print] start");
        // Each job starts as a success; error codes and failing callbacks can only lower it.
        printResult = new PrintResult(printCount, true);
        if (!isConnected()) {
            setErrorInfo(1000, "sunmi printer not connected");
            return printResult;
        }
        if (!checkPrinterState()) {
            return printResult;
        }
        try {
            // Only the job that finds the queue empty keeps its finish event. For example, job A
            // arrives at an empty queue and gets false; job B, queued while A is pending, gets
            // true. Commands are then buffered until the commit below.
            if (isV1s()) {
                if (printTaskConfigQueue.size() == 0) {
                    printTaskConfig.ignorePrintFinishedEvent = false;
                    printTaskConfigQueue.add(printTaskConfig);
                    log("[print] printTaskConfigQueue add " + printTaskConfig.printId + " false");
                } else {
                    printTaskConfig.ignorePrintFinishedEvent = true;
                    printTaskConfigQueue.add(printTaskConfig);
                    log("[print] printTaskConfigQueue add " + printTaskConfig.printId + " true");
                }
                woyouService.enterPrinterBuffer(true);
            }
            startPrint(printCount);
            List<BasePrintInfo> pis = printTaskConfig.printInfoList;
            for (BasePrintInfo pi : pis) {
                // Each item calls back into this object with printer type "3", which issues the
                // actual service commands.
                pi.print("3", this, printTaskConfig);
            }
            // Two blank lines are fed before the cut.
            EmptyLinePrintInfo emptyLinePrintInfo = new EmptyLinePrintInfo(2);
            emptyLinePrintInfo.print("3", this, printTaskConfig);
            cutPaper();
            if (isV1s()) {
                // Captured so the callback reports this job's result even if a later print() has
                // replaced the static printResult.
                final PrintResult taskResult = printResult;
                woyouService.commitPrinterBufferWithCallback(new InnerResultCallbcak() {
                    @Override
                    public void onRunResult(boolean isSuccess) throws RemoteException {
                    }

                    @Override
                    public void onReturnString(String result) throws RemoteException {

                    }

                    @Override
                    public void onRaiseException(int code, String msg) throws RemoteException {

                    }

                    @Override
                    public void onPrintResult(int code, String msg) throws RemoteException {
                        // Every commit callback removes one queue head, pairing callbacks with
                        // jobs in FIFO order. The finish event fires only for code 0 with a
                        // non-null head and when this job's own flag is false.
                        final PrintTaskConfig polledTaskConfig = printTaskConfigQueue.poll();
                        if (code == 0 && polledTaskConfig != null && !printTaskConfig.ignorePrintFinishedEvent) {
                            if (polledTaskConfig != printTaskConfig) {
                                CLog.e("商米打印队列回调顺序发生错乱", "");
                            }
                            // The timestamp is taken when the callback arrives, before posting to
                            // the main thread.
                            final long currentTime = System.currentTimeMillis();
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (printTaskConfig.getPrintCallback() != null) {
                                        printTaskConfig.getPrintCallback().onPrintFinished(currentTime, taskResult);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            if (isV1s()) {
                // Removes the queue head so an entry is still taken off the queue when the job
                // fails partway.
                PrintTaskConfig temptaskConfig = printTaskConfigQueue.poll();
                log("[print] printTaskConfigQueue poll" + temptaskConfig.printId + " true");
            }
            setErrorInfo(3000, "print Exception : " + PrinterUtils.stackTracetoString(e));
            e.printStackTrace();
        }
        // Reached after a normal run and after a caught exception, but not when a connection or
        // state check returned early.
        endPrint(printCount);
        log("[print] end");
        return printResult;
    }

    /**
     * Called after the connection check and before any command is sent; every failure is recorded
     * through setErrorInfo into the current printResult.
     */
    private boolean checkPrinterState() {
        try {
            // States 1 and 3 and any unlisted state allow printing. 4, 5, 6, 7 and 9 record error
            // codes 3001 and 3003 to 3006 and stop the job. If the state query throws, error code
            // 3000 is recorded and the job stops.
            int state = woyouService.updatePrinterState();
            log("sunmi state " + state);
            switch (state) {
                case 1:
                    return true;
                case 3:
                    break;
                case 4:
                    setErrorInfo(3001, "checkPrinterState " + state);
                    return false;
                case 5:
                    setErrorInfo(3003, "checkPrinterState " + state);
                    return false;
                case 6:
                    setErrorInfo(3004, "checkPrinterState " + state);
                    return false;
                case 7:
                    setErrorInfo(3005, "checkPrinterState " + state);
                    return false;
                case 9:
                    setErrorInfo(3006, "checkPrinterState " + state);
                    return false;
                default:
                    return true;
            }
        } catch (Exception e) {
            setErrorInfo(3000, "checkPrinterState Exception : " + PrinterUtils.stackTracetoString(e));
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean isV1s() {
        // True only when the manufacturer is SUNMI and the model is V1s, both compared ignoring
        // case.
        if (!Build.MANUFACTURER.equalsIgnoreCase("SUNMI")) {
            return false;
        }
        if (Build.MODEL.equalsIgnoreCase("V1s")) {
            return true;
        }
        return false;
    }

    private void setErrorInfo(int errorCode, String e) {
        // Does nothing if no print() has created a result yet; the message is prefixed with the
        // class name.
        if (printResult != null) {
            printResult.setErrorInfo(errorCode, "SunmiPosPrinter " + e);
        }
    }


    @Override
    public void disConnectPrinter() {
        // Clears the in-memory flag and the stored one, so later isConnected calls return false
        // without reading preferences.
        connected = false;
        saveConnectStatus(false);
    }

    @Override
    public int getLineMaxTextCount(int textSize, PrintTaskConfig printTaskConfig) {
        if (printTaskConfig.getPrintPaperWidth() == 0) {
            if (textSize <= 20) {
                return 38;
            }
            if (textSize <= 31) {
                return 32;
            }
            if (textSize <= 41) {
                return 24;
            }
            if (textSize <= 60) {
                return 16;
            }
            return 12;
        }
        if (textSize <= 20) {
            return 57;
        }
        if (textSize <= 31) {
            return 48;
        }
        if (textSize <= 41) {
            return 36;
        }
        if (textSize <= 60) {
            return 24;
        }
        return 19;
    }

    private void log(String msg, Exception e) {
        // Logs at info level with the stack trace appended.
        CLog.i("SunmiPosPrinter", msg + " : " + PrinterUtils.stackTracetoString(e));
    }

    private void loge(String msg, Exception e) {
        CLog.e("SunmiPosPrinter", msg + " : " + PrinterUtils.stackTracetoString(e));
    }

    private void log(String msg) {
        CLog.i("SunmiPosPrinter", msg);
    }

    private String getConnectStatusKey() {
        // Fixed preferences key shared by isConnected and saveConnectStatus.
        return "connect_3";
    }

    /**
     * Maps a line's word count to a font size using the same bands as getLineMaxTextCount. For
     * example, 30 gives 23, 45 gives 48, and anything above 60 gives 60.
     */
    private int getPrinterSize(int maxLineWordCount) {
        if (maxLineWordCount <= 20) {
            return 20;
        }
        if (maxLineWordCount <= 31) {
            return 23;
        }
        if (maxLineWordCount <= 41) {
            return 32;
        }
        if (maxLineWordCount <= 60) {
            return 48;
        }
        return 60;
    }

    @Override
    public ConnectStatus getConnectStatus() {
        return null;
    }

    @Override
    public boolean isPos() {
        return true;
    }

    @Override
    public DPPosPrinterService submitPrint() {
        return null;
    }
}
