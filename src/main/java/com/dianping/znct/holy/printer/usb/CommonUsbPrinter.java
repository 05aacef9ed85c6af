/*
 * Drives a USB receipt printer through the Android USB host API, buffering command bytes in memory
 * and sending them as bulk transfers. initPrint finds a device with a printer-class interface,
 * opens it if permission is already granted, claims that interface and records its bulk OUT and IN
 * endpoints; it also registers a receiver that disconnects on detach and re-initialises on attach.
 * print resets the buffer, lets each print info append bytes through printText, printQRCode,
 * printBitmap, feedPaper and cutPaper, then endPrint sends the buffer in 16 KB chunks. canPrint
 * gates sending and needs all six USB fields set, and the static printResult carries each job's
 * outcome.
 */
package com.dianping.znct.holy.printer.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.PrintAlignment;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.dianping.znct.holy.printer.core.listener.OnInitResultListener;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintResult;
import com.dianping.znct.holy.printer.core.model.PrintTaskConfig;
import com.dianping.znct.holy.printer.core.utils.CLog;
import com.dianping.znct.holy.printer.core.utils.ESCUtils;
import com.dianping.znct.holy.printer.core.utils.PhonePrinterUtils;
import com.dianping.znct.holy.printer.core.utils.PrinterPreferencesUtils;
import com.dianping.znct.holy.printer.core.utils.QrcodeUtils;
import com.google.zxing.WriterException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * usb打印方式
 * <p>
 * usb打印通用逻辑
 */
public class CommonUsbPrinter implements DPPosPrinterService {
    /**
     * 定义常量
     */
    private final String TAG = "CommonUsbPrinter";
    /**
     * 自定义变量
     */
    private Context context;
    /**
     * Kept so that attach events and connectPrinter can re-run initPrint with the same listener.
     */
    private OnInitResultListener initResultListener;

    /**
     * 打印机各种对象
     */
    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    /**
     * 监听打印机的状态
     */
    private Boolean connected;
    /**
     * Guards registerReceiver so that repeated initPrint calls, from connectPrinter or from an
     * attach event, register the receiver only once.
     */
    private boolean hasRegisterReceiver;

    /**
     * Only the OUT endpoint carries data; the IN endpoint is needed only for canPrint to return
     * true.
     */
    private UsbEndpoint outUsbEndpoint;
    private UsbEndpoint inUsbEndpoint;
    /**
     * Static, so it is shared by every instance; print creates it and endPrint writes transfer
     * errors into it.
     */
    private static PrintResult printResult;
    /**
     * Job buffer of boxed bytes: startPrint clears it, write appends to it and endPrint sends it.
     */
    private ArrayList<Byte> data = new ArrayList<>();

    public CommonUsbPrinter() {
        // Built in the constructor so that the single registration in initPrint always refers to
        // the same receiver object.
        usbStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) return;
                String action = intent.getAction();
                if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                    UsbDevice detachedDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A detach of some other USB device is ignored; if either device is null the
                    // printer is disconnected anyway.
                    if (detachedDevice != null && usbDevice != null && !detachedDevice.equals(usbDevice)) return;
                    //usb断开连接
                    disConnectPrinter();
                    log("usb device is detached");
                } else if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                    //usb重新连接
                    if (!canPrint()) {
                        // Re-initialises with the context handed to onReceive, which then replaces
                        // the stored context.
                        initPrint(context, initResultListener);
                    }
                    log("usb device is attached");
                }
            }
        };
    }

    @Override
    public void initPrint(Context context, OnInitResultListener initResultListener) {
        log("initPrinter");
        // Returns before storing anything, so no receiver is registered and canPrint stays false.
        if (context == null) {
            log("initPrinter failed: context is null");
            return;
        }
        this.context = context;
        this.initResultListener = initResultListener;
        Object usbService = context.getSystemService(Context.USB_SERVICE);
        // instanceof is also false for null, so a missing USB service is rejected here.
        if (!(usbService instanceof UsbManager)) {
            log("initPrinter failed: UsbManager is null");
            return;
        }
        usbManager = (UsbManager) usbService;

        this.getUsbPrinterDevice();
        if (usbDevice != null) {
            // When no printer is found, connected keeps its previous value.
            connected = connect(usbManager);
        } else {
            log("initPrinter failed: usb printer not found");
        }

        if (!hasRegisterReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            context.registerReceiver(usbStatusReceiver, filter);
            hasRegisterReceiver = true;
        }
    }

    /**
     * Takes the first device, in the map's unspecified iteration order, whose device class is 0
     * (class defined per interface) and that has a printer-class interface. If none matches, the
     * usbDevice field keeps whatever it held before.
     */
    private void getUsbPrinterDevice() {
        HashMap<String, UsbDevice> deviceHashMap = usbManager.getDeviceList();
        if (deviceHashMap == null || deviceHashMap.size() == 0) {
            log("initPrinter failed: usb device not found");
            return;
        }
        for (Map.Entry<String, UsbDevice> entry : deviceHashMap.entrySet()) {
            UsbDevice usbDevice = entry.getValue();
            log("getUsbPrinterList---usbDevice = " + usbDevice.toString());
            //通过接口类判断是否是打印机，另外也可以通过厂商id和产商是否匹配判断
            if (usbDevice.getDeviceClass() == 0) {
                for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                    if (usbDevice.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                        this.usbDevice = usbDevice;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Synchronized, and returns early once all handles exist. Permission is only checked here,
     * never requested, so without it the result is false.
     */
    private synchronized boolean connect(UsbManager usbManager) {
        if (canPrint()) {
            return true;
        }

        if (!usbManager.hasPermission(usbDevice)) {
            //没有usb访问权限
            log("initPrinter failed: usb permission deny");
            return false;
        }

        // The printer-class interface is claimed, falling back to interface 0 if none is found.
        // Passing true to claimInterface detaches any kernel driver holding it.
        if (usbDevice.getInterfaceCount() > 0) {
            UsbInterface usbInterface = usbDevice.getInterface(0);
            for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                if (usbDevice.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    usbInterface = usbDevice.getInterface(i);
                    break;
                }
            }
            // openDevice yields null when the device cannot be opened, and the method then falls
            // through to false.
            UsbDeviceConnection usbConn = usbManager.openDevice(usbDevice);
            if (usbConn != null) {
                if (usbConn.claimInterface(usbInterface, true)) {
                    this.connection = usbConn;
                    this.usbInterface = usbInterface;
                    // If several bulk endpoints share a direction, the last one wins. True is
                    // returned even when one is missing, but canPrint will then be false.
                    for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                        UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                        if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                this.outUsbEndpoint = endpoint;
                            } else if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                                this.inUsbEndpoint = endpoint;
                            }
                        }
                    }
                    return true;
                } else {
                    // The opened connection is closed when the claim fails, so no handle leaks.
                    usbConn.close();
                }
            }
        }

        return false;
    }

    @Override
    public boolean is80mmWidth() {
        return true;
    }

    @Override
    public DPPosPrinterService startPrint(int paperWidth) {
        log("startPrint");
        data.clear();
        write(ESCUtils.INIT);
        return this;
    }

    @Override
    public PrintResult print(int paperWidth, PrintTaskConfig config) {
        log("print");
        // The result starts as a success for this paper width and is later replaced or given an
        // error code.
        printResult = new PrintResult(paperWidth, true);

        if (!canPrint()) {
            printResult.setErrorInfo(2000, "usb printer can not print");
            return printResult;
        }
        // Any exception marks the print as failed, and nothing buffered is sent.
        try {

            // Called inside the try so that each job starts from an empty buffer with the INIT
            // command first.
            startPrint(paperWidth);

            //依次打印返回数据里的！打印信息
            for (BasePrintInfo basePrintInfo : config.printInfoList) {
                // Passes "7", the same printer type that isConnected compares against.
                basePrintInfo.print("7", this, config);
            }

            feedPaper(4);
            cutPaper();

        } catch (Exception e) {
            e.printStackTrace();
            printResult = new PrintResult(paperWidth, false);
            return printResult;
        }
        log("[print] end");
        // Sending happens only after the whole job is buffered, and a transfer failure is reported
        // through printResult.
        endPrint(paperWidth);
        return printResult;
    }

    @Override
    public void endPrint(int paperWidth) {
        log("endPrint");
        if (!canPrint() || !usbManager.hasPermission(usbDevice)) {
            //未连接上打印机或未有usb访问权限
            log("printer not ready, or Usb Permission denied");
            printResult.setErrorInfo(2000, "printer not ready, or Usb Permission denied");
            return;
        }
        // 按16KB分包发送
        int pagesize = data.size() / (16 * 1024);
        // Rounds up to whole chunks: 40000 bytes gives 40000/16384 = 2 with 7232 left over, so 3
        // chunks, [0,16384), [16384,32768) and [32768,40000). An empty buffer gives 0 chunks and
        // sends nothing.
        pagesize = data.size() % (16 * 1024) > 0 ? pagesize + 1 : pagesize;
        for (int index = 0; index < pagesize; index++) {
            // Math.min caps the last chunk at the buffer size.
            byte[] bytes = listToByteArrays(data, index * 16 * 1024, Math.min(data.size(), (index + 1) * 16 * 1024));
            // A timeout of 0 makes bulkTransfer wait with no limit. A negative result marks the
            // print failed, and the remaining chunks are not sent.
            int state = connection.bulkTransfer(this.outUsbEndpoint, bytes, bytes.length, 0);
            // bulkTransfer returns the number of bytes sent or a negative value.
            if (state >= 0) {
                log("print success: package No." + index);
            } else {
                log("print failed: error code is " + state);
                printResult.setErrorInfo(3000, "print failed: error code is " + state);
                return;
            }
        }
    }

    private BroadcastReceiver usbStatusReceiver;

    @Override
    public boolean connectPrinter(String id) {
        // With live handles this only marks the printer connected and saves that. Otherwise it
        // tears down and re-runs init, and connected becomes true only if a printer is found and
        // connect succeeds.
        if (canPrint()) {
            connected = true;
            saveConnectStatus(true);
        } else {
            disConnectPrinter();
            initPrint(context, initResultListener);
        }
        return connected;
    }

    @Override
    public boolean isConnected() {
        // Loaded lazily from preferences under the fixed key. When nothing is stored, the default
        // is true only if the current printer type is "7".
        if (connected == null) {
            boolean defaultConnect = PrinterManager.getPrinterType().equals("7");
            connected = PrinterPreferencesUtils.getBoolean(context, getConnectStatusKey(), defaultConnect);
        }
        return connected;
    }

    @Override
    public DPPosPrinterService.ConnectStatus getConnectStatus() {
        return null;
    }

    @Override
    public DPPosPrinterService printText(String printInfo, int paperWidth, PrintAlignment align, boolean canEmphasize) {
        // Anything other than LEFT or RIGHT, including MIDDLE or null, is treated as centre.
        byte[] alignData;
        if (align == PrintAlignment.LEFT) {
            alignData = ESCUtils.ESC_ALIGN_LEFT;
        } else if (align == PrintAlignment.RIGHT) {
            alignData = ESCUtils.ESC_ALIGN_RIGHT;
        } else {
            alignData = ESCUtils.ESC_ALIGN_CENTER;
        }

        byte[] escUtilsTextSize = ESCUtils.TEXT_SIZE_NORMAL;
        // The size follows getPrinterSize: for example, paperWidth 35 gives 2 and so
        // TEXT_SIZE_1x2.
        if (1 == getPrinterSize(paperWidth)) {
            escUtilsTextSize = ESCUtils.TEXT_SIZE_BIG;
        } else if (2 == getPrinterSize(paperWidth)) {
            escUtilsTextSize = ESCUtils.TEXT_SIZE_1x2;
        } else if (0 == getPrinterSize(paperWidth)) {
            escUtilsTextSize = ESCUtils.TEXT_SIZE_NORMAL;
        }
        try {
            write(alignData);
            write(escUtilsTextSize);
            // Encoded as GB2312. If that encoding is unsupported, the alignment and size bytes are
            // already buffered but the text is not.
            write(printInfo.getBytes("GB2312"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            log("printer text failed: " + e.getMessage());
        }
        return this;
    }

    @Override
    public DPPosPrinterService printText(String printInfo, int fontSize, int align) {
        return null;
    }

    @Override
    public boolean isPos() {
        return false;
    }

    @Override
    public DPPosPrinterService submitPrint() {
        return null;
    }

    @Override
    public DPPosPrinterService feedPaper(int length) {
        // Queues one FEED_LINE per unit; zero or a negative length adds nothing.
        for (int i = 0; i < length; i++) {
            write(ESCUtils.FEED_LINE);
        }
        return this;
    }

    @Override
    public DPPosPrinterService cutPaper() {
        write(ESCUtils.CUT);
        return this;
    }

    @Override
    public DPPosPrinterService printQRCode(PrintTaskConfig config, String data, int qrcodeWidth, int qrcodeHeight, int printOffsetLeft, int printOffsetTop) {
        try {
            // paperWidth 0 maps to size 0, so this queues centre alignment and normal size with no
            // text before the image.
            printText("", 0, PrintAlignment.MIDDLE, false);
            Bitmap bitmap = QrcodeUtils.createQRImage(data, qrcodeWidth, qrcodeHeight);
            // On WriterException, only the bytes from the empty printText stay in the buffer.
            printBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            log("print qrCode failed: " + e.getMessage());
        }
        return this;
    }

    @Override
    public DPPosPrinterService printBitmap(Bitmap bitmap) {
        // Centre alignment is queued even when the bitmap is null.
        write(ESCUtils.ESC_ALIGN_CENTER);
        if (bitmap != null) {
            write(PhonePrinterUtils.getBitmapCode(bitmap));
        }
        return this;
    }

    @Override
    public int getLineMaxTextCount(int paperWidth, PrintTaskConfig config) {
        int len;
        // Big text fits 16 characters and other sizes 32. A non-zero configured paper width raises
        // these to 24 and 48, so paperWidth 50 with a configured width gives 24.
        if (1 == getPrinterSize(paperWidth)) {
            len = 16;
        } else {
            len = 32;
        }
        //特殊打印机
        if (config.getPrintPaperWidth() != 0) {
            if (1 == getPrinterSize(paperWidth)) {
                len = 24;
            } else {
                len = 48;
            }
        }
        return len;

    }

    @Override
    public boolean canPrint() {
        return usbManager != null && usbDevice != null && connection != null && usbInterface != null && outUsbEndpoint != null && inUsbEndpoint != null;
    }

    @Override
    public void disConnectPrinter() {
        //清除打印机对象
        release();
        // The flag is cleared in memory only and is not saved to preferences.
        connected = false;
    }

    @Override
    public void saveConnectStatus(boolean connected) {
        PrinterPreferencesUtils.putBoolean(context, getConnectStatusKey(), connected);
    }

    public synchronized void release() {
        // The handles are cleared on the calling thread, before release() returns.
        new Runnable() {
            @Override
            public void run() {
                if (null != connection && null != usbInterface) {
                    connection.releaseInterface(usbInterface);
                    connection.close();
                    connection = null;
                    usbInterface = null;
                    outUsbEndpoint = null;
                    inUsbEndpoint = null;
                }
            }
        }.run();

    }

    private byte[] listToByteArrays(ArrayList<Byte> list, int fromIndex, int endIndex) {
        // subList is a view with an exclusive end, so adjacent chunks share no byte.
        List<Byte> byteArrs = list.subList(fromIndex, endIndex);
        return listToByteArrays(byteArrs);
    }

    private byte[] listToByteArrays(List<Byte> list) {
        log("print contents size: " + list.size());
        // Copied into a boxed array and then unboxed one element at a time; write never adds null,
        // so the unboxing cannot fail.
        Byte[] b = new Byte[list.size()];
        list.toArray(b);
        byte[] bs = new byte[list.size()];
        for (int i = 0; i < b.length; i++) {
            bs[i] = b[i];
        }
        return bs;
    }

    private void write(byte[] printInfo) {
        // Each byte is boxed and appended, so buffer order matches the order of the calls.
        for (int i = 0; i < printInfo.length; i++) {
            data.add(printInfo[i]);
        }
    }


    private void log(String msg) {
        CLog.i(TAG, msg);
    }

    private String getConnectStatusKey() {
        // A fixed key, shared by saveConnectStatus and isConnected.
        return "connect_7";
    }

    // 0: 普通字号, 2: 倍高, 1: 大字号
    private int getPrinterSize(int paperWidth) {
        // Thresholds: 31 or less gives 0, 32 to 41 gives 2, and 42 or more gives 1.
        if (paperWidth <= 31) {
            return 0;
        }
        if (paperWidth <= 41) {
            return 2;
        }
        return 1;
    }
}
