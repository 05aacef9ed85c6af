/*
 * Drives a printer exposed as a bound Android service through the `PrinterManager` binder
 * interface. `initPrint` binds the service asynchronously, and `onServiceConnected` stores the
 * interface and marks the printer connected if one exists. `print` creates the shared static
 * result and checks `canPrint`, then lets each print info call back into `printText`, `feedPaper`,
 * `printBitmap` or `printQRCode`. Those methods immediately send ESC command bytes and GB2312 text
 * through `mtPrinter.print` with one shared callback, and the job ends with four feed lines and a
 * cut. Failures come from that callback's `onFailure` or from caught exceptions and land in the
 * shared result; `startPrint` and `endPrint` do nothing. The connection flag is loaded lazily from
 * preferences under key "connect_6".
 */
package com.dianping.znct.holy.printer.meituan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;

import com.dianping.znct.holy.printer.common.utils.PrinterUtils;
import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.PrintAlignment;
import com.dianping.znct.holy.printer.core.listener.OnInitResultListener;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintResult;
import com.dianping.znct.holy.printer.core.model.PrintTaskConfig;
import com.dianping.znct.holy.printer.core.utils.ESCUtils;
import com.dianping.znct.holy.printer.core.utils.PhonePrinterUtils;
import com.dianping.znct.holy.printer.core.utils.PrinterPreferencesUtils;
import com.dianping.znct.holy.printer.core.utils.QrcodeUtils;
import com.meituan.printerservice2.PrintCallback;
import com.meituan.printerservice2.PrinterManager;

public class MeiTuanPrinter implements DPPosPrinterService {
    public Context context;
    /**
     * Static and shared by all instances; `print` replaces it for each job, and `setErrorInfo`
     * writes into it only when it exists.
     */
    private static PrintResult printResult;
    /**
     * Null until the service connects; most methods call it inside try/catch, so a call made
     * before then is caught and only its stack trace is printed.
     */
    private PrinterManager mtPrinter;
    private Boolean connected;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            log("onServiceDisconnected");
            // Only the in-memory flag drops here; the persisted value stays unchanged.
            connected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                mtPrinter = PrinterManager.Stub.asInterface(service);
                // The flag becomes true only when the service reports a printer; otherwise the
                // field keeps its previous value.
                if (mtPrinter != null && mtPrinter.isPrinterExist()) {
                    connected = true;
                }
                log("onServiceConnected mtPrinter:" + (mtPrinter == null));
                log("onServiceConnected no:" + mtPrinter.getPrinterSerialNo());
                log("onServiceConnected name:" + mtPrinter.getBrandName());
                log("onServiceConnected status:" + mtPrinter.getPrinterStatus());
            } catch (Exception e) {
                log("onServiceConnected e:" + e.getMessage());
                e.printStackTrace();
            }
        }
    };

    @Override
    public void initPrint(Context context, OnInitResultListener listener) {
        this.context = context;
        Intent mIntent = new Intent();
        mIntent.setComponent(new ComponentName("com.meituan.printerservice2", "com.sankuai.hardware.PrinterService"));
        // Binding is asynchronous, so `mtPrinter` remains null, and `canPrint` false, until
        // `onServiceConnected` runs; the listener is never called.
        context.bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        log("MTpos initPrint");
    }

    @Override
    public boolean canPrint() {
        boolean canPrint = false;
        try {
            log("canPrint :" + (mtPrinter != null));
            log("canPrint :" + (mtPrinter != null && mtPrinter.isPrinterExist()));
            // Any exception from the remote calls leaves the result false.
            canPrint = mtPrinter != null && mtPrinter.isPrinterExist();
        } catch (Exception e) {
            log("canPrint e:" + e.getMessage());
            e.printStackTrace();
        }
        return canPrint;
    }

    @Override
    public DPPosPrinterService printText(String text, int fontSize, PrintAlignment alignment, boolean bold) {
        try {
            if (alignment == PrintAlignment.MIDDLE) {
                // Alignment, size, bold and then the text are sent as separate commands in that
                // order; a null or other alignment sends no alignment command, so the previous
                // alignment persists.
                mtPrinter.print(ESCUtils.ESC_ALIGN_CENTER, printerCallback);
            } else if (alignment == PrintAlignment.RIGHT) {
                mtPrinter.print(ESCUtils.ESC_ALIGN_RIGHT, printerCallback);
            } else if (alignment == PrintAlignment.LEFT) {
                mtPrinter.print(ESCUtils.ESC_ALIGN_LEFT, printerCallback);
            }

            // `getPrinterSize` returns 0 for normal, 1 for big and 2 for 1x2; for example, size 36
            // gives 2 and selects `TEXT_SIZE_1x2`.
            if (1 == getPrinterSize(fontSize)) {
                mtPrinter.print(ESCUtils.TEXT_SIZE_BIG, printerCallback);
            } else if (2 == getPrinterSize(fontSize)) {
                mtPrinter.print(ESCUtils.TEXT_SIZE_1x2, printerCallback);
            } else {
                mtPrinter.print(ESCUtils.TEXT_SIZE_NORMAL, printerCallback);
            }

            if (bold) {
                mtPrinter.print(ESCUtils.TEXT_BLOD, printerCallback);
            } else {
                mtPrinter.print(ESCUtils.boldOff(), printerCallback);
            }

            // Text is encoded as GB2312; an encoding or remote failure is only printed, and errors
            // reported to the job come solely through `printerCallback`.
            mtPrinter.print(text.getBytes("GB2312"), printerCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, int fontSize, int property) {
        try {
            // Always centres; `fontSize` and `property` are ignored, and size and bold are not
            // reset, so settings from earlier text carry over.
            mtPrinter.print(ESCUtils.ESC_ALIGN_CENTER, printerCallback);
            mtPrinter.print(text.getBytes("GB2312"), printerCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public DPPosPrinterService feedPaper(int size) {
        try {
            // Sends one `FEED_LINE` per unit; zero or a negative size sends nothing.
            for (int i = 0; i < size; i++) {
                mtPrinter.print(ESCUtils.FEED_LINE, printerCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public DPPosPrinterService cutPaper() {
        try {
            mtPrinter.print(ESCUtils.CUT, printerCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public boolean connectPrinter(String address) {
        if (canPrint()) {
            connected = true;
            saveConnectStatus(true);
        }
        return isConnected();
    }

    @Override
    public boolean isConnected() {
        if (connected == null) {
            // With nothing persisted, the default is true only when the global printer type is
            // "6".
            boolean defaultConnected = com.dianping.znct.holy.printer.core.PrinterManager.getPrinterType().equals("6");
            connected = PrinterPreferencesUtils.getBoolean(context, getConnectStatusKey(), defaultConnected);
        }
        return connected;
    }

    @Override
    public void saveConnectStatus(boolean isConnected) {
        PrinterPreferencesUtils.putBoolean(context, getConnectStatusKey(), isConnected);
    }

    @Override
    public DPPosPrinterService printQRCode(PrintTaskConfig config, String content, int showText, int qCodeSize, int align, int model) {
        if (mtPrinter == null) {
            setPrintFailed(2000, "[printQRCode] mtPrinter == null");
            return this;
        }
        try {
            // Printing empty text first resets the printer to centred, normal size and bold off
            // before the image is sent.
            printText("", 0, PrintAlignment.MIDDLE, false);
            printBitmap(QrcodeUtils.createQRImage(content, showText, qCodeSize));
        } catch (Exception e) {
            setPrintFailed(3000, "[printQRCode] Exception", e);
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public DPPosPrinterService printBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                // `PhonePrinterUtils` converts the bitmap into printer command bytes, which are
                // sent in one call.
                byte[] bytes = PhonePrinterUtils.getBitmapCode(bitmap);
                mtPrinter.print(bytes, printerCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    @Override
    public ConnectStatus getConnectStatus() {
        try {
            // Status 0 means CONNECTED; any other status, or an exception such as a null
            // `mtPrinter`, yields DISCONNECT.
            if (mtPrinter.getPrinterStatus() == 0) {
                return ConnectStatus.CONNECTED;
            } else {
                return ConnectStatus.DISCONNECT;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ConnectStatus.DISCONNECT;
    }

    @Override
    public int getLineMaxTextCount(int fontSize, PrintTaskConfig config) {
        int lineMaxCount;
        // A paper width of 0 gives 32 or 16 characters per line, and any other width gives 48 or
        // 24, with the break above font size 41.
        if (config.getPrintPaperWidth() == 0) {
            if (fontSize <= 41) {
                lineMaxCount = 32;
            } else {
                lineMaxCount = 16;
            }
        } else {
            if (fontSize <= 41) {
                lineMaxCount = 48;
            } else {
                lineMaxCount = 24;
            }
        }
        return lineMaxCount;
    }

    @Override
    public DPPosPrinterService startPrint(int mPrintIndex) {
        return this;
    }

    @Override
    public void endPrint(int mPrintIndex) {

    }

    /**
     * One callback is shared by every command; only `onFailure` acts, forwarding the printer's
     * code and text, so success stays as `print` set it.
     */
    private PrintCallback printerCallback = new PrintCallback.Stub() {
        @Override
        public void onFailure(int errorCode, String errorString) {
            setPrintFailed(errorCode, errorString);
        }

        @Override
        public void onSuccess() {

        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    /**
     * 设置打印错误信息
     * @param method
     * @param e
     */
    private void setPrintFailed(int errorCode, String method, Exception e) {
        setPrintFailed(errorCode, method + " : " + PrinterUtils.stackTracetoString(e));
    }

    private void setPrintFailed(int errorCode, String message) {
        log(message);
        // Every message gets the "CommonPrinter" prefix before it reaches the shared result.
        setErrorInfo(errorCode,  "CommonPrinter " + message);
    }

    private void setErrorInfo(int errorCode, String errorMsg) {
        if (printResult != null) {
            printResult.setErrorInfo(errorCode, errorMsg);
        }
    }

    @Override
    public void disConnectPrinter() {
        log("MTpos disConnectPrinter");
        // Persisting false stops `isConnected` from falling back to the printer-type default
        // later.
        connected = false;
        saveConnectStatus(false);
    }

    private void log(String message) {
        Log.d(this.getClass().getSimpleName(), message);
    }

    private String getConnectStatusKey() {
        return "connect_6";
    }

    /**
     * Up to 31 maps to 0 (normal), 32–41 to 2 (1x2) and larger to 1 (big).
     */
    private int getPrinterSize(int fontSize) {
        if (fontSize <= 31) {
            return 0;
        } else if (fontSize <= 41) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public boolean isPos() {
        return true;
    }

    @Override
    public PrintResult print(int mPrintIndex, PrintTaskConfig config) {
        log("[print] start");
        // The result starts as success; a failure is signalled only by the error info written
        // later.
        printResult = new PrintResult(mPrintIndex, true);
        // When the printer is not usable, `updateCannotPrintResult` records code 2000 with the
        // reason and no commands are sent.
        if (!canPrint()) {
            updateCannotPrintResult();
            return printResult;
        }
        try {
            startPrint(mPrintIndex);
            // Entries are rendered unmerged, each calling back with printer type "6".
            for (BasePrintInfo pInfo : config.printInfoList) {
                pInfo.print("6", this, config);
            }
            // The four feed lines and the cut follow the content; an exception in the loop skips
            // both.
            feedPaper(4);
            cutPaper();
        } catch (Exception e) {
            setPrintFailed(3000, "print Exception", e);
            e.printStackTrace();
        }
        log("[print] end");
        // `endPrint` is empty, so nothing here waits for callbacks before the result is returned.
        endPrint(mPrintIndex);
        return printResult;
    }

    @Override
    public DPPosPrinterService submitPrint() {
        // Returns null instead of this, so it cannot be chained.
        return null;
    }

    private void updateCannotPrintResult() {
        try {
            String errorMsg = "can not print";
            // The checks run in order and the first failure supplies the message; if all pass, the
            // generic "can not print" is kept. An exception during the checks is only logged, and
            // no error info is set.
            if (mtPrinter == null) {
                errorMsg = "mtPrinter == null";
            } else if (!mtPrinter.isPrinterExist()) {
                errorMsg = "mtPrinter is not Exist";
            } else if (mtPrinter.getPrinterStatus() != 0) {
                errorMsg = "mtPrinter is not Connected";
            }
            setErrorInfo(2000, errorMsg);
        } catch (Exception e) {
            log("updateCannotPrintResult:" + e.getMessage());
        }
    }
}
