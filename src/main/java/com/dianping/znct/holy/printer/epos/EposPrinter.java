/*
 * Drives a POS printer through the zcm posprinter `PrintService`. `print` resets the shared static
 * `PrintResult` and checks the connection flag. `startPrint` then binds a service with a callback
 * and a one-count latch. Each print info renders itself through `printText`, `feedPaper`,
 * `printBitmap` or `printQRCode`, which only queue content with `printService.add`. `endPrint`
 * submits the queue and blocks until a callback counts the latch down, so `startPrint` must run
 * before any of the add methods and before `endPrint`. The connection flag is a `Boolean` loaded
 * lazily from preferences under key "connect_5" and kept in step with them.
 */
package com.dianping.znct.holy.printer.epos;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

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
import com.dianping.znct.holy.printer.core.utils.PrinterPreferencesUtils;
import com.dianping.znct.holy.printer.core.utils.PrinterTextUtils;
import com.dianping.znct.holy.printer.core.utils.QrcodeUtils;
import com.sankuai.zcm.posprinter.PrintService;
import com.sankuai.zcm.posprinter.PrinterException;
import com.sankuai.zcm.posprinter.content.PrinterImage;
import com.sankuai.zcm.posprinter.formatter.PrintFormatter;
import com.sankuai.zcm.posprinter.printer.PrinterFactory;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EposPrinter implements DPPosPrinterService {
    /**
     * Printable width used only by `printBitmap` to centre images horizontally.
     */
    private static final int wholeWidth = 390;
    private Context context;
    /**
     * Replaced on every `startPrint` and counted down once by whichever callback fires; `endPrint`
     * waits on the latch from the most recent `startPrint`.
     */
    private CountDownLatch doneSignal;
    private PrintService printService;
    /**
     * Null means the value has not yet been read from preferences; `isConnected` fills it on first
     * use.
     */
    private Boolean connected;
    /**
     * Static, so every instance shares one result; `print` replaces it at the start of each job,
     * and callbacks write into whichever result is current at that moment.
     */
    private static PrintResult printResult;

    @Override
    public void initPrint(Context context, OnInitResultListener listener) {
        // Only stores the context, which `canPrint`, `isConnected` and `saveConnectStatus` depend
        // on; the listener is never called.
        this.context = context;
    }

    @Override
    public boolean canPrint() {
        // All four checks must pass: a context was set, the API level is at least LOLLIPOP, the
        // host is not a T1 per `PrinterAutoDetectUtils`, and the library resolves a service
        // intent.
        return context != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !PrinterAutoDetectUtils.isT1HostPACM()
                && PrinterFactory.getServiceIntent(context) != null;
    }

    @Override
    public DPPosPrinterService startPrint(final int mPrintIndex) {
        log("startPrint", "mPrintIndex = " + mPrintIndex);
        // A fresh latch per job, so a countdown left over from an earlier job cannot release this
        // job's await.
        doneSignal = new CountDownLatch(1);
        // The anonymous callback captures `mPrintIndex` only for logging; results go to the static
        // `printResult`.
        printService = PrintService.bindTo(context, false).callback(new PrintService.Callback() {

            @Override
            public void onPrintSuccess() {
                log("startPrint", "mPrintIndex = " + mPrintIndex + " onPrintSuccess");
                // `printResult` is only created in `print`, so a direct `startPrint` caller may
                // have none; success is recorded only when it exists.
                if (printResult != null) {
                    printResult.setSuccess(true);
                }
                doneSignal.countDown();
            }

            @Override
            public void onPrintException(PrinterException e) {
                String message = "mPrintIndex = " + mPrintIndex + " onPrintException";
                // 3000 is the fallback code, used when the message is empty or matches none of the
                // texts below.
                int ret = 3000;
                // The exception message is compared with `equals` against fixed texts, each mapped
                // to its own code; any difference in wording falls through to 3000.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    if (e.getMessage().equals("电量过低无法打印，请充一会电后重试！")) {
                        ret = 3002;
                    } else if (e.getMessage().equals("打印机缺纸，请添加打印纸")) {
                        ret = 3001;
                    } else if (e.getMessage().equals("卡纸了，请检查打印机")) {
                        ret = 3007;
                    } else if (e.getMessage().equals("打印机硬件错误，请稍后重试")) {
                        ret = 3008;
                    } else if (e.getMessage().equals("打印机过热，请稍后重试")) {
                        ret = 3003;
                    } else if (e.getMessage().equals("打印机正在工作，请稍后重试")) {
                        ret = 3009;
                    } else if (e.getMessage().equals("无法连接到打印机，请稍后重试")) {
                        ret = 1001;
                    } else if (e.getMessage().equals("未知错误，请稍后重试")) {
                        ret = 4000;
                    } else if (e.getMessage().equals("打印内容异常")) {
                        ret = 3010;
                    } else {
                        ret = 3000;
                    }
                } else {
                    ret = 3000;
                }
                setPrintFailed(ret, "startPrint", message, e);
                // The error is recorded before the countdown, so the error info is already set
                // when `endPrint` resumes.
                doneSignal.countDown();
            }

            @Override
            public void onPrePrint() {
                log("startPrint", "mPrintIndex = " + mPrintIndex + " onPrePrint");
            }
        });
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, int fontSize, PrintAlignment alignment, boolean bold) {
        // Any alignment other than LEFT or MIDDLE, including null, is printed right-aligned;
        // `bold` is not used.
        if (alignment == PrintAlignment.LEFT) {
            printService.add(PrintFormatter.getLeftAlignText(text, getPrinterFontType(fontSize), getPrinterFontScale(fontSize)));
        } else if (alignment == PrintAlignment.MIDDLE) {
            printService.add(PrintFormatter.getCenterText(text, getPrinterFontType(fontSize), getPrinterFontScale(fontSize)));
        } else {
            printService.add(PrintFormatter.getRightAlignText(text, getPrinterFontType(fontSize), getPrinterFontScale(fontSize)));
        }
        return this;
    }

    @Override
    public DPPosPrinterService feedPaper(int size) {
        printService.add(PrintFormatter.getSpaceLine(size));
        return this;
    }

    @Override
    public void endPrint(int mPrintIndex) {
        log("endPrint", "mPrintIndex = " + mPrintIndex);
        // `print()` submits everything queued since `startPrint`. The await has no timeout, so it
        // returns only after a callback counts down or the thread is interrupted.
        printService.print();
        try {
            doneSignal.await();
        } catch (InterruptedException e) {
            loge("endPrint", "mPrintIndex = " + mPrintIndex + " InterruptedException ", e);
            // An interruption is recorded as error 3000 on the current result.
            setErrorInfo(3000, "[endPrint] InterruptedException : " + PrinterUtils.stackTracetoString(e));
            e.printStackTrace();
        }
        log("endPrint", "mPrintIndex = " + mPrintIndex + " printResult = " + printResult);
    }

    /**
     * Sizes up to 20 use type 1, larger ones type 2; for example, 24 gives type 2 with scale 1
     * from `getPrinterFontScale`.
     */
    private int getPrinterFontType(int fontSize) {
        if (fontSize <= 20) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * The scale steps are 1 up to 31, 2 for 32–41, 5 for 42–60 and 6 above; for example, 36 gives
     * type 2 and scale 2.
     */
    private int getPrinterFontScale(int fontSize) {
        if (fontSize <= 31) {
            return 1;
        } else if (fontSize <= 41) {
            return 2;
        } else if (fontSize <= 60) {
            return 5;
        } else {
            return 6;
        }
    }

    @Override
    public boolean connectPrinter(String address) {
        // The flag is set and persisted only when `canPrint` holds; otherwise the cached or
        // persisted value is returned, which may still be true from an earlier connect.
        if (canPrint()) {
            connected = true;
            saveConnectStatus(true);
        }
        return isConnected();
    }

    @Override
    public boolean isConnected() {
        if (connected == null) {
            // The default applies only when nothing is persisted: it is true only when
            // `PrinterManager` reports printer type "5". It is read once and cached in the field.
            boolean defaultConnected = PrinterManager.getPrinterType().equals("5");
            connected = PrinterPreferencesUtils.getBoolean(context, getConnectStatusKey(), defaultConnected);
        }
        return connected;
    }

    @Override
    public void saveConnectStatus(boolean isConnected) {
        PrinterPreferencesUtils.putBoolean(context, getConnectStatusKey(), isConnected);
    }

    @Override
    public ConnectStatus getConnectStatus() {
        // Always returns null.
        return null;
    }

    @Override
    public DPPosPrinterService printQRCode(PrintTaskConfig config, String content, int showText, int qCodeSize, int align, int model) {
        try {
            // The QR image is placed at a fixed offset of 40 rather than centred; `config`,
            // `align` and `model` are ignored. A failure records 3000 and the method still returns
            // normally.
            printService.add(new PrinterImage(40, QrcodeUtils.createQRImage(content, showText, qCodeSize)));
        } catch (Exception e) {
            setPrintFailed(3000, "EposPrinter printQRCode", "Exception", e);
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public DPPosPrinterService printBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            return this;
        }
        int imageWidth = bitmap.getWidth();
        // Centres the image, for example (390 − 200) / 2 = 95 for a bitmap 200 wide; a bitmap
        // wider than 390 gives a negative offset, which is clamped to 0.
        int x = (wholeWidth - imageWidth) / 2;

        if (x < 0) {
            x = 0;
        }

        printService.add(new PrinterImage(x, bitmap));
        return this;
    }

    @Override
    public PrintResult print(int mPrintIndex, PrintTaskConfig config) {
        log("print", "mPrintIndex = " + mPrintIndex + " start");
        // The result starts with success false; only `onPrintSuccess` turns it true.
        printResult = new PrintResult(mPrintIndex, false);
        // When not connected, error 1000 is recorded and the method returns without binding the
        // service.
        if (!isConnected()) {
            setErrorInfo(1000, "epos printer not connected");
            return printResult;
        }
        try {
            startPrint(mPrintIndex);
            // Adjacent entries are merged by `PrinterTextUtils` before rendering; each entry calls
            // back into this object with printer type "5".
            List<BasePrintInfo> mergePrintInfoList = PrinterTextUtils.mergeNoFeedPaperText(config.printInfoList);
            for (BasePrintInfo pInfo : mergePrintInfoList) {
                pInfo.print("5", this, config);
            }
            // Three empty lines are appended after the content, before it is submitted.
            EmptyLinePrintInfo emptyLinePrintInfo = new EmptyLinePrintInfo(3);
            emptyLinePrintInfo.print("5", this, config);
            log("print", "mPrintIndex = " + mPrintIndex + " end");
            endPrint(mPrintIndex);
        } catch (Exception e) {
            // Any exception, including one from `endPrint`, records 3000; when it happens before
            // `endPrint`, nothing is submitted.
            setPrintFailed(3000, "print", "Exception", e);
            e.printStackTrace();
        }
        return printResult;
    }

    private void setErrorInfo(int errorCode, String errorMsg) {
        if (printResult != null) {
            // Does nothing when no job result exists; otherwise prefixes "EposPrinter".
            printResult.setErrorInfo(errorCode,  "EposPrinter " + errorMsg);
        }
    }

    private void setPrintFailed(int errorCode, String tag, String message, Exception e) {
        log(tag, message, e);
        // Message format: "[tag] message : " followed by the stack trace text.
        setErrorInfo(errorCode,  "[" + tag + "] " + message + " : " + PrinterUtils.stackTracetoString(e));
    }

    private void log(String tag, String message, Exception e) {
        String firstMessage = "[" + tag + "] " + message + " : " + PrinterUtils.stackTracetoString(e);
        CLog.i("EposPrinter", firstMessage);
    }

    private void loge(String tag, String message, Exception e) {
        String firstMessage = "[" + tag + "] " + message + " : " + PrinterUtils.stackTracetoString(e);
        CLog.e("EposPrinter", firstMessage);
    }

    private void log(String tag, String message) {
        String firstMessage = "[" + tag + "] " + message;
        CLog.i("EposPrinter", firstMessage);
    }

    @Override
    public void disConnectPrinter() {
        // Persisting false means later `isConnected` reads no longer fall back to the printer-type
        // default.
        this.connected = false;
        saveConnectStatus(false);
    }

    private String getConnectStatusKey() {
        return "connect_5";
    }

    @Override
    public int getLineMaxTextCount(int fontSize, PrintTaskConfig config) {
        int lineMaxCount;
        if (fontSize <= 20) {
            lineMaxCount = 48;
        } else if(fontSize <= 31) {
            lineMaxCount = 32;
        } else if(fontSize <= 41) {
            lineMaxCount = 32;
        } else if(fontSize <= 60) {
            lineMaxCount = 16;
        } else {
            lineMaxCount = 16;
        }
        return lineMaxCount;
    }

    @Override
    public boolean isPos() {
        return true;
    }

    /**
     * `submitPrint`, `cutPaper` and the property-based `printText` are no-ops here; submission
     * happens in `endPrint`.
     */
    @Override
    public DPPosPrinterService submitPrint() {
        return this;
    }

    @Override
    public DPPosPrinterService cutPaper() {
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, int fontSize, int property) {
        return this;
    }
}
