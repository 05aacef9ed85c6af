/*
 * Drives a receipt printer over a Bluetooth RFCOMM socket, implementing DPPosPrinterService as a
 * fluent builder where each call returns this. Callers open the link with connectPrinter or
 * startPrint, then issue print, feed and cut calls that write through a PrintOutputStream via
 * PhonePrinterUtils, then call endPrint to learn whether the job succeeded. The device, socket,
 * connection status and success flag are static, so every instance shares them, while the streams
 * and callback belong to one instance. Most failures are not thrown but recorded in bSuccess, and
 * connectPrinter also announces connection outcomes through BroadcastUtils.
 */
package com.dianping.horai.printer.phoneprinter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.horai.HoraiApplication;
import com.dianping.horai.manager.config.ConfigManager;
import com.dianping.horai.printer.IHoraiPrintCallback;
import com.dianping.horai.printer.PrinterConfig;
import com.dianping.horai.base.utils.BroadcastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class PhonePrinter implements DPPosPrinterService {
    /**
     * Characters per line for NORMAL text; LARGE text fits half as many (16), as
     * getCharCountOneLine maps sizes to these.
     */
    private static final int normalSize = 32;
    private static final int largeSize = 16;
    /**
     * Shared success flag: set true at the start of startPrint and connectPrinter, cleared by any
     * recorded failure, read by endPrint.
     */
    private static boolean bSuccess;
    /**
     * Service-record UUID that both socket factories below connect to.
     */
    private String RF_UUID = "00001101-0000-1000-8000-00805f9b34fb";
    private static BluetoothDevice mDevice;
    private static BluetoothSocket mClientSocket;
    /**
     * Static, so the status is shared by every instance; closeConnect, the connect paths and the
     * status checks all move it.
     */
    private static ConnectStatus connectStatus = ConnectStatus.DISCONNECT;
    private OutputStream mOutPut;
    private InputStream mInput;
    /**
     * Wraps mOutPut; image and text methods silently skip while this is null, whereas QR code,
     * feed and cut record a failure.
     */
    private PrintOutputStream mPrintOutPut;
    private IHoraiPrintCallback mPrintCallback;

    @Override
    public boolean canPrint() {
        // Checks only that a socket and raw stream exist; it neither reads connectStatus nor
        // probes the printer.
        return mClientSocket != null && mOutPut != null;
    }

    @Override
    public DPPosPrinterService initPrint(Context context) {
        return this;
    }

    @Override
    public DPPosPrinterService startPrint() {
        // Reset here so endPrint reports only failures from this job onward.
        bSuccess = true;
        if (mDevice == null) {
            mDevice = BluetoothUtils.getBluetoothDevice(HoraiApplication.Companion.instance().getBaseContext());
        }
        // Without a bonded device no socket is attempted and the status becomes DISCONNECT;
        // bSuccess stays true, so endPrint fails on the status check alone.
        if (BluetoothUtils.ifHasBondBluetoothDevice()) {
            // Reconnects unless a socket and print stream exist and the status still reads
            // CONNECTED; the status read can probe the printer through checkStatus.
            if (mClientSocket == null || mPrintOutPut == null
                    || getConnectStatus() != ConnectStatus.CONNECTED) {
                // Marked CONNECTING for the whole socket setup; every failure path below sets it
                // back to DISCONNECT.
                connectStatus = ConnectStatus.CONNECTING;
                // Closes any stale socket before the field is replaced below.
                closeClientSocket();
                int num = 3;
                // From API level 10 an insecure RFCOMM socket is created; older platforms only
                // have the secure factory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    try {
                        mClientSocket = mDevice.createInsecureRfcommSocketToServiceRecord(UUID
                                .fromString(RF_UUID));
                    } catch (final IOException e) {
                        connectStatus = ConnectStatus.DISCONNECT;
                        sendCallBackFailed();
                        e.printStackTrace();
                        return this;
                    }
                } else {
                    try {
                        mClientSocket = mDevice.createRfcommSocketToServiceRecord(UUID.fromString
                                (RF_UUID));
                    } catch (final IOException e) {
                        connectStatus = ConnectStatus.DISCONNECT;
                        sendCallBackFailed();
                        e.printStackTrace();
                        return this;
                    }
                }
                // Up to three connect attempts: num becomes 2, 1, then 0 as the test passes; a
                // failure with num still above 0 sleeps 500 ms, and the third failure gives up, so
                // there are at most two pauses.
                while (num-- > 0) {
                    if (mClientSocket == null) {
                        connectStatus = ConnectStatus.DISCONNECT;
                        sendCallBackFailed();
                        return this;
                    }
                    try {
                        mClientSocket.connect();
                        try {
                            mOutPut = mClientSocket.getOutputStream();
                            mInput = mClientSocket.getInputStream();
                            mPrintOutPut = new PrintOutputStream(mOutPut);
                            // Sends the printer's initialisation sequence before the link is
                            // marked CONNECTED, so a failure here leaves the status DISCONNECT.
                            PhonePrinterUtils.initPrinter(mPrintOutPut);
                            connectStatus = ConnectStatus.CONNECTED;
                        } catch (final IOException e) {
                            connectStatus = ConnectStatus.DISCONNECT;
                            sendCallBackFailed();
                            e.printStackTrace();
                        }
                        // Leaves the loop after a successful connect even if stream setup failed;
                        // stream errors are not retried.
                        break;
                    } catch (final IOException e) {
                        e.printStackTrace();
                        if (num == 0) {
                            connectStatus = ConnectStatus.DISCONNECT;
                            sendCallBackFailed();
                            return this;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (final InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }
        } else {
            connectStatus = ConnectStatus.DISCONNECT;
        }
        return this;
    }

    @Override
    public DPPosPrinterService printImage(Bitmap bmp, PrintAlignment alignment) {
        // A null stream or bitmap skips printing without recording a failure.
        if (mPrintOutPut != null && bmp != null) {
            try {
                // The alignment is passed as its ordinal: LEFT 0, MIDDLE 1, RIGHT 2.
                PhonePrinterUtils.printBitmap(mPrintOutPut, bmp, alignment.ordinal());
            } catch (final IOException e) {
                sendCallBackFailed();
                e.printStackTrace();
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService printQRCode(String qrCode) {
        // An empty or null code prints nothing and is not counted as a failure.
        if (!TextUtils.isEmpty(qrCode)) {
            if (mPrintOutPut == null) {
                sendCallBackFailed();
            } else {
                try {
                    // The SIUPU printer type gets the URL-based QR command; every other type gets
                    // the default QR command.
                    if (ConfigManager.INSTANCE.getPrinterType() == PrinterConfig.PRINTER_TYPE_SIUPU) {
                        PhonePrinterUtils.printQRCodeWithUrl(mPrintOutPut, qrCode);
                    } else {
                        PhonePrinterUtils.printQRCode(mPrintOutPut, qrCode);
                    }
                } catch (final IOException e) {
                    sendCallBackFailed();
                    e.printStackTrace();
                }
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, PrintTextSize textSize) {
        if (mPrintOutPut != null) {
            // LARGE selects big text; any other size, including null, prints normal text, always
            // left-aligned in this overload.
            if (PrintTextSize.LARGE == textSize) {
                try {
                    PhonePrinterUtils.printBigText(mPrintOutPut, text, PrintAlignment.LEFT.ordinal());
                } catch (final IOException e) {
                    sendCallBackFailed();
                    e.printStackTrace();
                }
            } else {
                try {
                    PhonePrinterUtils.printNormalText(mPrintOutPut, text, PrintAlignment.LEFT.ordinal());
                } catch (final IOException e) {
                    sendCallBackFailed();
                    e.printStackTrace();
                }
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, PrintTextSize textSize, PrintAlignment
            alignment) {
        if (mPrintOutPut != null) {
            if (PrintTextSize.LARGE == textSize) {
                try {
                    // alignment must not be null here, since its ordinal is read.
                    PhonePrinterUtils.printBigText(mPrintOutPut, text, alignment.ordinal());
                } catch (final IOException e) {
                    sendCallBackFailed();
                    e.printStackTrace();
                }
            } else {
                try {
                    PhonePrinterUtils.printNormalText(mPrintOutPut, text, alignment.ordinal());
                } catch (final IOException e) {
                    sendCallBackFailed();
                    e.printStackTrace();
                }
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, PrintTextSize textSize, int position) {
        if (mPrintOutPut != null) {
            // Appends padding built from position and a space, then prints left-aligned through
            // the two-argument overload.
            printText(text + PhonePrinterUtils.getPlaceHolderBySize(position, ' '), textSize);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printComplexText(String leftText, String middleText, int
            middleIndex, String rightText, int rightIndex, PrintTextSize printTextSize) {
        if (mPrintOutPut != null) {
            // All three texts pass through checkPrintText before being measured, so the checks
            // below apply to the checked strings.
            leftText = PhonePrinterUtils.checkPrintText(leftText);
            middleText = PhonePrinterUtils.checkPrintText(middleText);
            rightText = PhonePrinterUtils.checkPrintText(rightText);
            // Throws when leftText reaches middleIndex, or when middleText placed at middleIndex
            // reaches rightIndex. Throws only while connected.
            if (getTextLength(leftText) < middleIndex) {
                // Example: leftText measuring 4 with middleIndex 10 passes the first test;
                // middleText measuring 6 with rightIndex 16 fails here, because 10 + 6 = 16 is not
                // below 16.
                if (middleIndex + getTextLength(middleText) < rightIndex) {
                    final StringBuilder stringBuilder = new StringBuilder(leftText);
                    // Padding comes from the measured width of what has been built so far, so
                    // columns are in getTextLength units, where a non-letter char takes two.
                    int space = middleIndex - getTextLength(stringBuilder.toString());
                    stringBuilder.append(PhonePrinterUtils.getPlaceHolderBySize(space, ' '));
                    stringBuilder.append(middleText);
                    // Measures the whole built string again, so the right text starts at
                    // rightIndex counted from the line start.
                    space = rightIndex - getTextLength(stringBuilder.toString());
                    stringBuilder.append(PhonePrinterUtils.getPlaceHolderBySize(space, ' '));
                    stringBuilder.append(rightText);
                    // Printed as one line with the default left alignment.
                    printText(stringBuilder.toString(), printTextSize);
                } else {
                    throw new IllegalArgumentException("Illegal text and index.");
                }
            } else {
                throw new IllegalArgumentException("Illegal text and index.");
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService printMiddleText(String text, PrintTextSize textSize) {
        if (mPrintOutPut != null) {
            printText(text, textSize, PrintAlignment.MIDDLE);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printRightText(String text, PrintTextSize textSize) {
        if (mPrintOutPut != null) {
            printText(text, textSize, PrintAlignment.RIGHT);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printTitle(String title) {
        if (mPrintOutPut != null) {
            // Titles are large, centered text.
            printMiddleText(title, PrintTextSize.LARGE);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printSeperateLine() {
        if (mPrintOutPut != null) {
            // A dash placeholder sized to the normal line width of 32, framed by newlines, printed
            // normal-size and centered.
            printText("\n" + PhonePrinterUtils.getPlaceHolderBySize(getCharCountOneLine(PrintTextSize.NORMAL),
                    '-') + "\n", PrintTextSize.NORMAL, PrintAlignment
                    .MIDDLE);
        }
        return this;
    }

    @Override
    public int getCharCountOneLine(PrintTextSize textSize) {
        int count = 0;
        // A null size throws NullPointerException from the switch; the default branch falls back
        // to the normal width.
        switch (textSize) {
            case NORMAL:
                count = normalSize;
                break;

            case LARGE:
                count = largeSize;
                break;

            default:
                count = normalSize;
                break;
        }
        return count;
    }

    @Override
    public DPPosPrinterService feedPaper(int lineCount) {
        if (mPrintOutPut == null) {
            // Without a stream the feed is recorded as a failure rather than skipped.
            sendCallBackFailed();
        } else {
            try {
                PhonePrinterUtils.feedPaper(mPrintOutPut, lineCount);
            } catch (final IOException e) {
                sendCallBackFailed();
                e.printStackTrace();
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService cutPaper() {
        if (mPrintOutPut == null) {
            sendCallBackFailed();
        } else {
            try {
                PhonePrinterUtils.cutPaper(mPrintOutPut);
            } catch (final IOException e) {
                sendCallBackFailed();
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Measures printed width: each char counts 1 if PhonePrinterUtils.isLetter accepts it and 2
     * otherwise, so a 3-char string with one rejected char measures 4; null or empty measures 0.
     */
    @Override
    public int getTextLength(String text) {
        int len = 0;
        if (TextUtils.isEmpty(text)) {
            return 0;
        } else {
            final char[] c = text.toCharArray();
            for (int i = 0; i < c.length; i++) {
                len++;
                final boolean isLetter = PhonePrinterUtils.isLetter(c[i]);
                if (!isLetter) {
                    len++;
                }
            }
        }
        return len;
    }

    @Override
    public DPPosPrinterService setPrintCallBack(IHoraiPrintCallback callBack) {
        // Only stored; no method here invokes it, and failures go to bSuccess instead.
        mPrintCallback = callBack;
        return this;
    }

    @Override
    public IHoraiPrintCallback getPrintCallBack() {
        return mPrintCallback;
    }

    @Override
    public DPPosPrinterService submitPrint() {
        return this;
    }

    @Override
    public DPPosPrinterService releasePrinter() {
        return this;
    }

    @Override
    public boolean endPrint() {
        // After any recorded failure the device and socket are dropped, so the next startPrint or
        // connectPrinter looks the device up and reconnects from scratch; the streams are left as
        // they are.
        if (!bSuccess) {
            mDevice = null;
            if (mClientSocket != null) {
                try {
                    mClientSocket.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            mClientSocket = null;
        }
        // Reads the status field directly, so no printer probe happens here; true needs both no
        // recorded failure and an established connection.
        return bSuccess && connectStatus == ConnectStatus.CONNECTED;
    }

    @Override
    public DPPosPrinterService connectPrinter() {
        // Reset here so endPrint reflects only failures from this connect onward.
        bSuccess = true;
        // Set before the bond check, unless already connected; setConnectFailed resets it if there is no bonded device.
        if (connectStatus != ConnectStatus.CONNECTED) {
            connectStatus = ConnectStatus.CONNECTING;
        }
        if (mDevice == null) {
            // Looks the device up with the application object itself, whereas startPrint passes
            // its base context.
            mDevice = BluetoothUtils.getBluetoothDevice(HoraiApplication.Companion.instance());
        }

        if (BluetoothUtils.ifHasBondBluetoothDevice()) {
            if (mClientSocket == null || mPrintOutPut == null
                    || getConnectStatus() != ConnectStatus.CONNECTED) {
                closeClientSocket();
                int num = 3;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    try {
                        mClientSocket = mDevice.createInsecureRfcommSocketToServiceRecord(UUID
                                .fromString(RF_UUID));
                    } catch (final IOException e) {
                        setConnectFailed();
                        sendCallBackFailed();
                        e.printStackTrace();
                        return this;
                    }
                } else {
                    try {
                        mClientSocket = mDevice.createRfcommSocketToServiceRecord(UUID.fromString
                                (RF_UUID));
                    } catch (final IOException e) {
                        setConnectFailed();
                        sendCallBackFailed();
                        e.printStackTrace();
                        return this;
                    }
                }
                while (num-- > 0) {
                    if (mClientSocket == null) {
                        // This path sets DISCONNECT without the failure broadcast that
                        // setConnectFailed would send.
                        connectStatus = ConnectStatus.DISCONNECT;
                        sendCallBackFailed();
                        return this;
                    }
                    try {
                        mClientSocket.connect();
                        try {
                            // Unlike startPrint, only the output stream is opened; mInput keeps
                            // whatever it held.
                            mOutPut = mClientSocket.getOutputStream();
                            mPrintOutPut = new PrintOutputStream(mOutPut);
                            PhonePrinterUtils.initPrinter(mPrintOutPut);
                            connectStatus = ConnectStatus.CONNECTED;
                            // Success is broadcast here on a fresh connection and below when the
                            // link was already up; startPrint sends neither broadcast.
                            BroadcastUtils.sendBroadcast(HoraiApplication.Companion.instance(), "com.horai.PRINTER_CONNECT_SUCCESS", null);
                        } catch (final IOException e) {
                            setConnectFailed();
                            sendCallBackFailed();
                            e.printStackTrace();
                        }
                        break;
                    } catch (final IOException e) {
                        e.printStackTrace();
                        if (num == 0) {
                            setConnectFailed();
                            sendCallBackFailed();
                            return this;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (final InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // Already connected: no new socket is made, but success is still broadcast.
                BroadcastUtils.sendBroadcast(HoraiApplication.Companion.instance(), "com.horai.PRINTER_CONNECT_SUCCESS", null);
            }
        } else {
            // No bonded device: the status becomes DISCONNECT and a failure broadcast goes out.
            setConnectFailed();
        }
        return this;
    }

    @Override
    public DPPosPrinterService closeConnect() {
        mDevice = null;
        // The status read may probe the printer first. An open socket is closed and the fields are
        // reset either way.
        if (getConnectStatus() == ConnectStatus.CONNECTED || mClientSocket != null) {
            try {
                mClientSocket.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        mPrintOutPut = null;
        mClientSocket = null;
        // Forcing DISCONNECT means later getConnectStatus calls return it without probing until a
        // connect succeeds.
        connectStatus = ConnectStatus.DISCONNECT;
        return this;
    }

    @Override
    public ConnectStatus getConnectStatus() {
        // Only a CONNECTED status is re-checked; DISCONNECT and CONNECTING are returned unchanged.
        if (connectStatus == ConnectStatus.CONNECTED) {
            if (mClientSocket != null && mClientSocket.isConnected()) {
                // The socket looks open, so the printer itself is queried, which may downgrade the
                // status or broadcast a failure.
                checkStatus();
            } else {
                // A missing or closed socket downgrades the status without broadcasting.
                connectStatus = ConnectStatus.DISCONNECT;
            }
        }
        return connectStatus;
    }

    private void sendCallBackFailed() {
        // Records a failure for endPrint; it neither calls mPrintCallback nor changes the status.
        bSuccess = false;
    }

    /**
     * Closes the current socket but leaves the field set; callers replace or null it afterwards.
     */
    private static void closeClientSocket() {
        if (mClientSocket != null) {
            try {
                mClientSocket.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setConnectFailed() {
        bSuccess = false;
        connectStatus = ConnectStatus.DISCONNECT;
        // Every failure path that goes through here announces it to the rest of the app.
        BroadcastUtils.sendBroadcast(HoraiApplication.Companion.instance(), "com.horai.PRINTER_CONNECT_FAILED", null);
    }

    /**
     * Public probe: with no stream it fails outright; otherwise PhonePrinterUtils.checkStatus
     * decides between CONNECTED and DISCONNECT, and an IO error counts as a failed connection.
     */
    public DPPosPrinterService checkStatus() {
        if (mPrintOutPut == null) {
            setConnectFailed();
        } else {
            try {
                final boolean ret = PhonePrinterUtils.checkStatus(mPrintOutPut);
                connectStatus = ret ? ConnectStatus.CONNECTED : ConnectStatus.DISCONNECT;
            } catch (final IOException e) {
                setConnectFailed();
                e.printStackTrace();
            }
        }
        return this;
    }

}
