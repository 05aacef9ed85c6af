/*
 * Implements DPPosPrinterService on a lattice printer from the Weipos SDK. initPrint must run
 * first: it resets the task queue and the result map and creates a main-thread Handler. Once the
 * SDK reports init OK, it opens the LatticePrinter and registers an event listener. print
 * registers the task in the queue, hands this service to each BasePrintInfo to render through,
 * feeds four blank lines and submits the job. Each SDK event then pops the oldest queued task; on
 * success, onPrintFinished runs on the main thread. Connection state is a cached Boolean backed by
 * preferences.
 */
package com.dianping.znct.holy.printer.wangpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.weipass.pos.sdk.IPrint;
import cn.weipass.pos.sdk.LatticePrinter;
import cn.weipass.pos.sdk.Weipos;
import cn.weipass.pos.sdk.impl.WeiposImpl;

import com.dianping.znct.holy.printer.common.utils.PrinterUtils;
import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.PrintAlignment;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.dianping.znct.holy.printer.core.listener.OnInitResultListener;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.EmptyLinePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintResult;
import com.dianping.znct.holy.printer.core.model.PrintTaskConfig;
import com.dianping.znct.holy.printer.core.utils.CLog;
import com.dianping.znct.holy.printer.core.utils.PrinterLog;
import com.dianping.znct.holy.printer.core.utils.PrinterPreferencesUtils;
import com.dianping.znct.holy.printer.core.utils.PrinterTextUtils;
import com.dianping.znct.holy.printer.core.utils.QrcodeUtils;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @描述 旺POS 打印机实现
 */
public class WangPosPrinter implements DPPosPrinterService {

    /**
     * Set by initPrint and used for every preference read and write, so the connection methods
     * need initPrint to have run.
     */
    public Context context;
    /**
     * Null until first read; isConnected then loads it from preferences, and from then on the
     * cached value wins.
     */
    private Boolean connected;

    private Handler mMainHandler;
    /**
     * Null until SDK init succeeds; canPrint and most output methods check it.
     */
    private LatticePrinter latticePrinter;
    /**
     * Static, so all instances share it. It holds the result of the most recent print call.
     * setErrorInfo and the init onError callback write to it, so errors raised after a print has
     * returned land on that print's result.
     */
    private static PrintResult printResult;
    /**
     * FIFO of tasks awaiting an SDK event; each event removes one head entry.
     */
    private Queue<PrintTaskConfig> printTaskConfigQueue;
    /**
     * Maps each queued task to its PrintResult by object identity, so two distinct configs never
     * share an entry even if they compare equal. The synchronized wrapper covers access from both
     * print and the SDK event listener.
     */
    private final Map<PrintTaskConfig, PrintResult> taskPrintResults =
            Collections.synchronizedMap(new IdentityHashMap<PrintTaskConfig, PrintResult>());

    /**
     * No-op that returns this for chaining.
     */
    @Override
    public DPPosPrinterService printText(String text, int textSize, int style) {
        return this;
    }

    @Override
    public void initPrint(Context context, final OnInitResultListener callback) {


        this.context = context;
        // Recreated on each init, so tasks from earlier runs are dropped; the map is cleared for
        // the same reason.
        printTaskConfigQueue = new LinkedBlockingQueue<>();
        taskPrintResults.clear();
        // Finished callbacks are posted through this handler, so they run on the main thread.
        mMainHandler = new Handler(Looper.getMainLooper());

        log("[init]");
        WeiposImpl.as().init(context, new Weipos.OnInitListener() {
            @Override
            public void onInitOk() {
                log("[init] onInitOk");
                latticePrinter = WeiposImpl.as().openLatticePrinter();
                latticePrinter.setLineSpacing(0.3f);
                latticePrinter.setOnEventListener(new IPrint.OnEventListener() {
                    @Override
                    public void onEvent(int i, String s) {
                        log("[onEvent] i = " + i + " s = " + s);
                        if (printTaskConfigQueue == null) {
                            return;
                        }

                        // Each SDK event is paired with the oldest queued task, whatever its event
                        // code. The task's result is removed from the map at the same moment, so a
                        // task is reported at most once.
                        final PrintTaskConfig printTaskConfig = printTaskConfigQueue.poll();
                        final PrintResult taskResult = printTaskConfig != null ? taskPrintResults.remove(printTaskConfig) : null;

                        // 3: EVENT_OK
                        if (i == 3) {
                            // Tasks flagged ignorePrintFinishedEvent are still dequeued above, but
                            // get no callback.
                            if (printTaskConfig != null
                                    && !printTaskConfig.ignorePrintFinishedEvent) {
                                log("[onEvent] EVENT_OK onPrintFinished " + printTaskConfig.printId);
                                // The time is taken when the event arrives, not when the main
                                // thread runs the Runnable.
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
                        } else {
                            // Any other event code consumes the task with only a log line; its
                            // callback is never invoked.
                            if (printTaskConfig != null) {
                                PrinterLog.d( "onEvent other remove " + printTaskConfig.printId);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                log("[init] onError : " + message);
                // Init errors are recorded only when a print has already created printResult.
                // Known SDK messages map to codes 2001 to 2003; any other message only sets the
                // error message.
                if (printResult != null) {
                    if (message.contains("不支持 Printer能力")) {
                        setErrorInfo(2001, "WangPos onError : " + message);
                    } else if (message.equals("旺UI服务未完成初始化，请稍后重试！")) {
                        setErrorInfo(2002, "WangPos onError : " + message);
                    } else if (message.contains("连接旺UI服务失败")) {
                        setErrorInfo(2003, "WangPos onError : " + message);
                    } else {
                        printResult.setErrorMessage("WangPos onError : " + message);
                    }
                }
            }

            @Override
            public void onDestroy() {
                log("[init] onDestroy");
            }
        });
    }

    @Override
    public boolean canPrint() {
        // True once SDK init has opened the printer; nothing in this class sets it back to null.
        log("[canPrint] " + (latticePrinter != null));
        return latticePrinter != null;
    }

    @Override
    public DPPosPrinterService startPrint(int printId) {
        log("startPrint");
        return this;
    }

    @Override
    public DPPosPrinterService printText(String textInfo, int textSize, PrintAlignment printAlignment, boolean bold) {
        // Text is sent only when the printer is open; a null or any other alignment prints
        // nothing.
        if (latticePrinter != null) {
            if (printAlignment == PrintAlignment.MIDDLE) {
                printCenterText(textInfo, toPrintTextSize(textSize), bold);
            } else if (printAlignment == PrintAlignment.LEFT) {
                // Left alignment passes the text straight through; middle and right are first
                // padded with spaces.
                latticePrinter.printText(textInfo, LatticePrinter.FontFamily.SONG, toPrintTextSize(textSize), bold?LatticePrinter.FontStyle.BOLD:LatticePrinter.FontStyle.NORMAL);
            } else if (printAlignment == PrintAlignment.RIGHT) {
                printRightText(textInfo, toPrintTextSize(textSize), bold);
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService feedPaper(int lineCount) {
        if (latticePrinter != null) {
            latticePrinter.feed(lineCount);
        }
        return this;
    }

    @Override
    public DPPosPrinterService cutPaper() {
        latticePrinter.cutting();
        return this;
    }

    @Override
    public DPPosPrinterService submitPrint() {
        if (latticePrinter != null) {
            // Sends the buffered output; print calls this once, after all items and the trailing
            // feed.
            latticePrinter.submitPrint();
        }
        return this;
    }

    @Override
    public void endPrint(int printId) {
        log("[endPrint] " + printId);
    }

    @Override
    public boolean connectPrinter(String address) {
        // The address is ignored. The state becomes true and is persisted only when the printer is
        // open; otherwise the stored or cached state is returned.
        if (canPrint()) {
            connected = true;
            PrinterPreferencesUtils.putBoolean(context, getConnectStatusKey(), true);
        }
        return isConnected();
    }

    @Override
    public boolean isConnected() {
        if (connected == null) {
            // With nothing stored, the printer counts as connected only when the configured
            // printer type is "4", the same type string that print passes to each item.
            boolean defaultValue = PrinterManager.getPrinterType().equals("4");
            connected = PrinterPreferencesUtils.getBoolean(context, getConnectStatusKey(), defaultValue);
        }
        return connected;
    }

    @Override
    public void saveConnectStatus(boolean isConnected) {
        // Writes only the preference, not the cached field, so once isConnected has read a value
        // it keeps returning it.
        PrinterPreferencesUtils.putBoolean(context, getConnectStatusKey(), isConnected);
    }

    @Override
    public DPPosPrinterService printQRCode(PrintTaskConfig config, String code, int width, int height, int sunmiModulesize, int sunmiErrorlevel) {
        try {
            // Renders the QR bitmap at width by height, PNG-encodes it and prints it centered. Any
            // exception, including one from a missing printer, is stored as error 3000 on
            // printResult instead of propagating.
            Bitmap bitmap = QrcodeUtils.createQRImage(code, width, height);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bitmapByte = stream.toByteArray();
            latticePrinter.printImage(bitmapByte, IPrint.Gravity.CENTER);
        } catch (Exception e) {
            setErrorInfo(3000, "WangPosPrinter printQRCode Exception : " + PrinterUtils.stackTracetoString(e));
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public DPPosPrinterService printBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bitmapByte = stream.toByteArray();
        latticePrinter.printImage(bitmapByte, IPrint.Gravity.CENTER);
        return this;
    }

    @Override
    public ConnectStatus getConnectStatus() {
        // Always reports CONNECTED, whatever connected or canPrint say.
        return ConnectStatus.CONNECTED;
    }

    @Override
    public PrintResult print(int printId, PrintTaskConfig printTaskConfig) {
        log("[print] start");
        // A fresh result per call, stored in the static field so that setErrorInfo from any method
        // during this print writes to it.
        printResult = new PrintResult(printId, true);
        // Checks the stored connection flag first, then whether init opened the printer; failure
        // gives code 1000 without touching the queue.
        if (!isConnected() || !canPrint()) {
            setErrorInfo(1000, "wangpos printer not connected");
            return printResult;
        }
        try {
            // 队列中只有第一个任务上报打印完成，第二个任务忽略完成事件
            if (printTaskConfigQueue.size() == 0) {
                // With an empty queue, this task's SDK event will fire the finished callback.
                printTaskConfig.ignorePrintFinishedEvent = false;
                taskPrintResults.put(printTaskConfig, printResult);
                printTaskConfigQueue.add(printTaskConfig);
                log("[print] printTaskConfigQueue add " + printTaskConfig.printId + " false");
            } else if (printTaskConfigQueue.size() == 1) {
                // With one task already waiting, the new task is queued flagged, so its event is
                // consumed silently. With two or more waiting, the task gets neither a queue nor a
                // map entry.
                printTaskConfig.ignorePrintFinishedEvent = true;
                taskPrintResults.put(printTaskConfig, printResult);
                printTaskConfigQueue.add(printTaskConfig);
                log("[print] printTaskConfigQueue add " + printTaskConfig.printId + " true");
            }

            startPrint(printId);
            for (BasePrintInfo basePrintInfo : printTaskConfig.printInfoList) {
                // Each item receives printer type "4" and this service to render through.
                basePrintInfo.print("4", this, printTaskConfig);
            }
            // Four blank lines are appended after every job, before submitting.
            new EmptyLinePrintInfo(4).print("4", this, printTaskConfig);
            submitPrint();
        } catch (Exception e) {
            // Any exception empties both the queue and the map, which also drops tasks from
            // earlier prints still awaiting events; error 3000 carries the stack trace.
            printTaskConfigQueue.clear();
            taskPrintResults.clear();
            log("[print] printTaskConfigQueue clear");
            setErrorInfo(3000, "print Exception : " + PrinterUtils.stackTracetoString(e));
            e.printStackTrace();
        }
        log("[print] end");
        // Completion is reported separately through the task's print callback, using the result
        // kept in taskPrintResults.
        endPrint(printId);
        return printResult;
    }

    private void setErrorInfo(int errorCode, String errorMessage) {
        // Prefixes the class name, and does nothing until some print has created a result.
        if (printResult != null) {
            printResult.setErrorInfo(errorCode, "WangPosPrinter " + errorMessage);
        }
    }

    @Override
    public void disConnectPrinter() {
        // Updates both the cache and the preference, unlike saveConnectStatus.
        connected = false;
        PrinterPreferencesUtils.putBoolean(context, getConnectStatusKey(), false);
    }

    /**
     * 使用空格补齐字符串
     */
    private String getBlankBySize(int size) {
        // A size of zero or less leaves the loop unrun and returns "".
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }
 
    /**
     * Pads with leading spaces to roughly center the text: the count is the line's capacity minus
     * half the text's byte length. For MEDIUM (16 per line) and byte length 8, that is 16 - 4 = 12
     * spaces; a negative count adds none.
     */
    private void printCenterText(String textInfo, LatticePrinter.FontSize textSize, boolean bold) {
        int maxTextCount = getLineMaxTextCount(textSize);
        int blankCount = maxTextCount - PrinterTextUtils.getTextByteLength(textInfo) / 2;
        textInfo = getBlankBySize(blankCount) + textInfo;
        latticePrinter.printText(textInfo, LatticePrinter.FontFamily.SONG, textSize, bold?LatticePrinter.FontStyle.BOLD:LatticePrinter.FontStyle.NORMAL);
    }

    /**
     * Pads to twice the capacity minus the byte length: MEDIUM with byte length 8 gives 16*2 - 8 =
     * 24 spaces. A longer text gets no padding.
     */
    private void printRightText(String textInfo, LatticePrinter.FontSize textSize, boolean bold) {
        int maxTextCount = getLineMaxTextCount(textSize);
        int blankCount = maxTextCount * 2 - PrinterTextUtils.getTextByteLength(textInfo);
        textInfo = getBlankBySize(blankCount) + textInfo;
        latticePrinter.printText(textInfo, LatticePrinter.FontFamily.SONG, textSize, bold?LatticePrinter.FontStyle.BOLD:LatticePrinter.FontStyle.NORMAL);
    }

    /**
     * Characters per line for each SDK font size; any other enum value falls back to 16, the
     * MEDIUM value.
     */
    public static int getLineMaxTextCount(LatticePrinter.FontSize textSize) {
        switch (textSize) {
            case SMALL:
                return 24;
            case MEDIUM:
                return 16;
            case LARGE:
                return 12;
            case EXTRALARGE:
                return 8;
        }
        return 16;
    }

    /**
     * Maps the numeric size to an SDK font size by thresholds: 60 gives EXTRALARGE, 35 LARGE, 31
     * MEDIUM and 20 SMALL.
     */
    private LatticePrinter.FontSize toPrintTextSize(int textSize) {
        if (textSize >= 42) {
            return LatticePrinter.FontSize.EXTRALARGE;
        } else if (textSize >= 32) {
            return LatticePrinter.FontSize.LARGE;
        } else if (textSize >= 21) {
            return LatticePrinter.FontSize.MEDIUM;
        } else {
            return LatticePrinter.FontSize.SMALL;
        }
    }

    private void log(String msg, Exception e) {
        CLog.i("WangPosPrinter", msg + " : " + PrinterUtils.stackTracetoString(e));
    }

    private void log(String msg) {
        CLog.i("WangPosPrinter", msg);
    }

    private void loge(String functionName, String msg, Exception e) {
        CLog.e("WangPosPrinter", "[" + functionName + "] " + msg + " : " + PrinterUtils.stackTracetoString(e));
    }

    /**
     * Fixed preference key shared by connectPrinter, isConnected, saveConnectStatus and
     * disConnectPrinter.
     */
    private String getConnectStatusKey() {
        return "connect_4";
    }

    /**
     * Uses the same thresholds as toPrintTextSize, but returns different counts than the static
     * enum version: 60 gives 16, 35 gives 24, 31 gives 32, and anything below 21 gives 48. The
     * config argument is not read.
     */
    @Override
    public int getLineMaxTextCount(int textSize, PrintTaskConfig printTaskConfig) {
        if (textSize >= 42) {
            return 16;
        } else if (textSize >= 32) {
            return 24;
        } else if (textSize >= 21) {
            return 32;
        } else {
            return 48;
        }
    }

    @Override
    public boolean isPos() {
        return true;
    }

}
