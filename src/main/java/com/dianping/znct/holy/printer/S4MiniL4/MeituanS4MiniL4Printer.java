/*
 * Drives the built-in printer through MTHardwareCenter, sending ESC command bytes and GB2312 text
 * one call at a time with a single shared callback. print() runs a job: it checks canPrint, clears
 * the error log in startPrint, and lets each BasePrintInfo call back into printText, printQRCode
 * or printBitmap. It then feeds four lines, cuts and closes the log. Failures from QR creation or
 * the callback set isWrong and errorHintCode, which print turns into the PrintResult. initPrint
 * must run first, because it stores the Context that the connect-status preference reads and
 * writes need.
 */
package com.dianping.znct.holy.printer.S4MiniL4;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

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
import com.google.zxing.WriterException;
import com.sankuai.hardware.mthwsrvmgrsdk.IPrintCallback;
import com.sankuai.hardware.mthwsrvmgrsdk.MTHardwareCenter;

import java.io.UnsupportedEncodingException;

/**
 * 美团 S4Mini l4打印机
 */

public class MeituanS4MiniL4Printer implements DPPosPrinterService {
    /**
     * Static, so it is shared by every instance; startPrint empties it, while later steps and the
     * callback append to it, and print copies it into the result.
     */
    private static StringBuilder errorMessage = new StringBuilder();
    private static String StoreConnectKey = "MeituanS4MiniL4Printer_Connet";
    private Context context;
    /**
     * Null means not yet loaded; isConnected reads it once from preferences, then keeps it until
     * connect or disconnect change it.
     */
    private Boolean connectedForUser;
    /**
     * Reset at the start of each print(); set by a QR creation failure or by the callback's
     * onFailure.
     */
    private boolean isWrong = false;
    /**
     * Not reset per job; it keeps the value from the most recent failure that set it and is
     * reported only when isWrong is true.
     */
    private int errorHintCode = 0;

    @Override
    public boolean isPos() {
        return true;
    }

    @Override
    public void initPrint(Context context, final OnInitResultListener listener) {
        this.context = context;
        MTHardwareCenter.get().init(context, new MTHardwareCenter.OnHSInitCallback() {
            @Override
            public void OnHSInitResult(boolean success) {
                if (listener == null) {
                    return;
                }
                if (success) {
                    listener.onInitSuccess();
                } else {
                    listener.onInitFail();
                }
            }
        });
    }

    @Override
    public boolean canPrint() {
        return MTHardwareCenter.get().isPrinterSupported() && MTHardwareCenter.get().isPrinterConnected();
    }

    @Override
    public DPPosPrinterService startPrint(int paperWidth) {
        errorMessage.setLength(0);
        errorMessage.append("MeituanS4MiniPrinter start|| ");
        if (!canPrint()) {
            errorMessage.append("是否支持：" + MTHardwareCenter.get().isPrinterSupported() + " || 是否连接：" + MTHardwareCenter.get().isPrinterConnected());
        }
        return this;
    }

    /**
     * Sizes up to 31 give 0, sizes 32 to 41 give 2, and larger sizes give 1; for example, size 36
     * gives 2, which printText turns into TEXT_SIZE_1x2.
     */
    private int getPrinterSize(int size) {
        if (size <= 31) {
            return 0;
        } else if (size <= 41) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public DPPosPrinterService printText(String text, int size, PrintAlignment paramInt, boolean bold) {
        // Any alignment other than LEFT or RIGHT, including null, prints centered.
        byte[] align_arry;
        if (paramInt == PrintAlignment.LEFT) {
            align_arry = ESCUtils.ESC_ALIGN_LEFT;
        } else if (paramInt == PrintAlignment.RIGHT) {
            align_arry = ESCUtils.ESC_ALIGN_RIGHT;
        } else {
            align_arry = ESCUtils.ESC_ALIGN_CENTER;
        }
        byte[] fontsize;
        if (1 == getPrinterSize(size)) {
            fontsize = ESCUtils.TEXT_SIZE_BIG;
        } else if (2 == getPrinterSize(size)) {
            fontsize = ESCUtils.TEXT_SIZE_1x2;
        } else {
            fontsize = ESCUtils.TEXT_SIZE_NORMAL;
        }
        // Alignment, size and bold on or off go out before the text so that they apply to it.
        MTHardwareCenter.get().print(align_arry, printCallback);
        MTHardwareCenter.get().print(fontsize, printCallback);
        if (bold) {
            MTHardwareCenter.get().print(ESCUtils.TEXT_BLOD, printCallback);
        } else {
            MTHardwareCenter.get().print(ESCUtils.boldOff(), printCallback);
        }
        MTHardwareCenter.get().print(textToByte(text), printCallback);
        return this;
    }

    private byte[] textToByte(String text) {
        byte[] send;
        // Null or empty text sends zero bytes, so the formatting commands before it still go out.
        if (TextUtils.isEmpty(text)) {
            send = new byte[0];
        } else {
            try {
                // If the encoding fails, the log gets the error and nothing is sent, but isWrong
                // stays unchanged.
                send = text.getBytes("GB2312");
            } catch (UnsupportedEncodingException e) {
                errorMessage.append("文字转化成字节码错误：" + text + PrinterUtils.stackTracetoString(e));
                e.printStackTrace();
                send = new byte[0];
            }
        }
        return send;
    }

    @Override
    public DPPosPrinterService printText(String text, int type, int size) {
        // This overload ignores type and size and sends only the text, so it uses whatever
        // alignment, size and bold were sent last.
        MTHardwareCenter.get().print(textToByte(text), printCallback);
        return this;
    }

    @Override
    public DPPosPrinterService feedPaper(int lines) {
        // A zero or negative count sends nothing.
        for (int i = 0; i < lines; i++) {
            MTHardwareCenter.get().print(ESCUtils.FEED_LINE, printCallback);
        }
        return this;
    }

    @Override
    public DPPosPrinterService cutPaper() {
        MTHardwareCenter.get().print(ESCUtils.CUT, printCallback);
        return this;
    }

    @Override
    public void endPrint(int paperWidth) {
        errorMessage.append("  || MeituanS4MiniPrinter end!!");
    }

    @Override
    public boolean connectPrinter(String address) {
        // A choice is recorded only while the printer is supported and connected; otherwise the
        // cached or stored value is returned.
        if (canPrint()) {
            connectedForUser = true;
            saveConnectStatus(true);
        }
        return isConnected();
    }

    @Override
    public boolean isConnected() {
        if (connectedForUser == null) {
            // With no stored value the default is the live canPrint() result; context must already
            // be set by initPrint.
            connectedForUser = PrinterPreferencesUtils.getBoolean(context, StoreConnectKey, canPrint());
        }
        return connectedForUser;
    }

    @Override
    public void saveConnectStatus(boolean save) {
        PrinterPreferencesUtils.putBoolean(context, StoreConnectKey, save);
    }

    @Override
    public DPPosPrinterService printQRCode(PrintTaskConfig config, String value, int width, int height, int gravity, int textSize) {
        Bitmap bitmap = null;
        try {
            // On failure, isWrong and code 3010 are set so that print() reports the error, and no
            // image is sent.
            bitmap = QrcodeUtils.createQRImage(value, width, height);
        } catch (WriterException e) {
            errorMessage.append("生成二维码错误：" + value + PrinterUtils.stackTracetoString(e));
            isWrong = true;
            errorHintCode = 3010;
            e.printStackTrace();
        }
        // An empty centered text call sends center alignment, normal size (0 is at most 31) and
        // bold off before the image.
        printText("", 0, PrintAlignment.MIDDLE, false);
        if (bitmap != null) {
            printBitmap(bitmap);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            byte[] logobit = PhonePrinterUtils.getBitmapCode(bitmap);
            MTHardwareCenter.get().print(logobit, printCallback);
        }
        return this;
    }

    @Override
    public ConnectStatus getConnectStatus() {
        if (canPrint()) {
            return ConnectStatus.CONNECTED;
        } else {
            return ConnectStatus.DISCONNECT;
        }
    }

    @Override
    public boolean is80mmWidth() {
        // Only paper type 2 counts as 80mm; type 1 and any other value return false.
        int paperType = MTHardwareCenter.get().getPrinterPaperType();
        if (paperType == 1) {
            return false;
        } else if (paperType == 2) {
            return true;
        }
        return false;
    }

    @Override
    public DPPosPrinterService submitPrint() {
        // Returns null rather than this, so calls cannot be chained off it; print() does not call
        // it.
        return null;
    }

    @Override
    public int getLineMaxTextCount(int size, PrintTaskConfig printTaskConfig) {
        int maxCount;
        // Width 0 allows 32 characters per line at sizes up to 41 and 16 above; any other width
        // allows 48 and 24. For example, width 0 with size 48 gives 16. The 41 cut-off matches the
        // size above which printText uses the big font.
        if (printTaskConfig.getPrintPaperWidth() == 0) {
            if (size <= 41) {
                maxCount = 32;
            } else {
                maxCount = 16;
            }
        } else {
            if (size <= 41) {
                maxCount = 48;
            } else {
                maxCount = 24;
            }
        }
        return maxCount;
    }

    @Override
    public PrintResult print(int printerWidth, PrintTaskConfig printTaskConfig) {
        // The result starts as a success and gets error info only on the two failure paths below.
        PrintResult printResult = new PrintResult(printerWidth, true);
        isWrong = false;
        if (!canPrint()) {
            // When the printer is unavailable, this is appended to the log left from the previous
            // job before startPrint would clear it, and the job stops without sending anything.
            errorMessage.append("是否支持：" + MTHardwareCenter.get().isPrinterSupported() + " || 是否连接：" + MTHardwareCenter.get().isPrinterConnected());
            printResult.setErrorInfo(1001, errorMessage.toString());
            return printResult;
        }
        startPrint(printerWidth);
        for (BasePrintInfo basePrintInfo : printTaskConfig.printInfoList) {
            // Each entry prints itself by calling back into this service's text, QR and bitmap
            // methods.
            basePrintInfo.print("6", this, printTaskConfig);
        }
        feedPaper(4);
        cutPaper();
        endPrint(printerWidth);
        // Only failures seen by this point are reported.
        if (isWrong) {
            printResult.setErrorInfo(errorHintCode, errorMessage.toString());
        }
        return printResult;
    }

    @Override
    public void disConnectPrinter() {
        connectedForUser = false;
        saveConnectStatus(false);
    }

    /**
     * One instance serves every print call, so a failure from any command updates this printer's
     * error fields.
     */
    private IPrintCallback printCallback = new PrintCallBack();

    /**
     * Extends Binder so that asBinder can return the callback object itself.
     */
    class PrintCallBack extends Binder implements IPrintCallback {

        @Override
        public void onFailure(int i, String s) {
            errorMessage.append("打印机内部返回错误：" + i + " || ");
            errorMessage.append(s);
            isWrong = true;
            // map the printer status to an error hint code
            int status = MTHardwareCenter.get().getPrinterStatus();
            if (status == 0) {
                errorHintCode = 1001;
            } else if (status == 1) {
                errorHintCode = 3002;
            } else if (status == 2) {
                errorHintCode = 3011;
            } else if (status == 3) {
                errorHintCode = 1000;
            } else if (status == 4) {
                errorHintCode = 3012;
            } else if (status == 5) {
                errorHintCode = 3005;
            } else if (status == 6) {
                errorHintCode = 3004;
            } else if (status == 7) {
                errorHintCode = 3001;
            } else if (status == 8) {
                errorHintCode = 3003;
            } else if (status == 9) {
                errorHintCode = 3009;
            } else if (status == 10) {
                errorHintCode = 4000;
            }
        }

        @Override
        public void onSuccess() {

        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
