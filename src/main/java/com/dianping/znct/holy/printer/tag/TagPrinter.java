/*
 * Drives a tag printer over a Bluetooth RFCOMM socket as a DPPosPrinterService. connectPrinter
 * stores the MAC address and calls needConnect, which resolves the device, opens the socket, wraps
 * its output in a PrintOutputStream and sends init commands, while listener callbacks report
 * connecting, success and failure. print then walks a task's print-info list, letting each item
 * print itself back through printText and the other service methods while a running line position
 * is tracked, submits the job, and lets endPrint drop the socket if the result failed. The socket,
 * the device, the current PrintResult and the connect status are static, so every instance shares
 * one connection and one result.
 */
package com.dianping.znct.holy.printer.tag;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.dianping.znct.holy.printer.common.utils.PrinterUtils;
import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.PrintAlignment;
import com.dianping.znct.holy.printer.core.PrintOutputStream;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.dianping.znct.holy.printer.core.exception.PrinterNotSupportedException;
import com.dianping.znct.holy.printer.core.listener.OnClientSocketCloseFailed;
import com.dianping.znct.holy.printer.core.listener.OnInitResultListener;
import com.dianping.znct.holy.printer.core.listener.PrinterConnectStatusListener;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.ComplexTextPrintInfo;
import com.dianping.znct.holy.printer.core.model.EmptyLinePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintResult;
import com.dianping.znct.holy.printer.core.model.PrintTaskConfig;
import com.dianping.znct.holy.printer.core.model.TextPrintInfo;
import com.dianping.znct.holy.printer.core.model.WrapTextPrintInfo;
import com.dianping.znct.holy.printer.core.utils.BlueToothPrinterUtils;
import com.dianping.znct.holy.printer.core.utils.CLog;
import com.dianping.znct.holy.printer.core.utils.PhonePrinterUtils;
import com.dianping.znct.holy.printer.core.utils.PrinterConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class TagPrinter implements DPPosPrinterService {
    /**
     * Print sizes handed to BlueToothPrinterUtils.printText; getPrinterSize maps requested text
     * sizes above 31 to LARGE and the rest to NORMAL.
     */
    public static final int LARGE = 2;
    public static final int NORMAL = 1;

    /**
     * Set by connectPrinter; needConnect resolves mDevice from it whenever no device is cached.
     */
    private String mMacAddress;
    private String RF_UUID = "00001101-0000-1000-8000-00805f9b34fb"; //RFCOMM蓝牙链路协议UUID
    /**
     * Static, like mDevice below, so the open socket is shared by every TagPrinter instance;
     * endPrint and disConnectPrinter null it, which keeps canPrint false until connectPrinter runs
     * again.
     */
    private static BluetoothSocket mClientSocket;
    private static BluetoothDevice mDevice;
    private OutputStream mOutPut;
    private InputStream mInput;
    /**
     * Command stream built on mOutPut once the socket connects; print, feed, cut, submit and
     * status calls all write through it and treat null as not connected.
     */
    private PrintOutputStream mPrintOutPut;
    private PrinterConnectStatusListener mListener;
    /**
     * Optional callback told when a failed print forces the socket closed, or when close() throws
     * in disConnectPrinter.
     */
    private OnClientSocketCloseFailed onClientSocketCloseFailed;

    @Override
    public void initPrint(Context context, OnInitResultListener listener) {
    }

    @Override
    public boolean isPos() {
        return false;
    }

    public void setPrinterConnectStatusListener(PrinterConnectStatusListener listener) {
        mListener = listener;
    }

    public void setOnClientSocketCloseFailed(OnClientSocketCloseFailed onClientSocketCloseFailed) {
        this.onClientSocketCloseFailed = onClientSocketCloseFailed;
    }

    /**
     * Each notify method logs, then forwards to mListener only if one was set.
     */
    public void notifyPrinterConnecting() {
        log("notifyPrinterConnecting");
        if (mListener != null) {
            mListener.onPrinterConnecting();
        }
    }

    public void notifyPrinterConnectFailed() {
        log("notifyPrinterConnectFailed");
        if (mListener != null) {
            mListener.onPrinterConnectFailed();
        }
    }

    public void notifyPrinterConnectSuccess() {
        log("notifyPrinterConnectSuccess");
        if (mListener != null) {
            mListener.onPrinterConnectSuccess();
        }
    }

    public void notifyPrinterDisConnectFailed() {
        log("notifyPrinterDisConnectFailed");
        if (mListener != null) {
            mListener.onPrinterDisConnectFailed();
        }
    }

    public void notifyPrinterDisConnectSuccess() {
        log("notifyPrinterDisConnectSuccess");
        if (mListener != null) {
            mListener.onPrinterDisConnectSuccess();
        }
    }

    /**
     * Unlike the other notify methods this one only logs; the listener has no print-start callback
     * here.
     */
    public void notifyPrinterStartPrint() {
        log("notifyPrinterStartPrint");
    }

    @Override
    public boolean canPrint() {
        // Checks cached objects and the socket flag only and sends nothing to the printer, unlike
        // getConnectStatus, which may probe.
        return mClientSocket != null && mOutPut != null && mClientSocket.isConnected();
    }

    @Override
    public DPPosPrinterService startPrint(int serviceType) {
        log("startPrint");
        notifyPrinterStartPrint();
        // Reconnects only if needed; the boolean result is dropped, so a failure shows up only as
        // an error on printResult.
        needConnect();
        return this;
    }

    /**
     * Returns true when a usable connection exists or was just opened. The socket is reused only
     * if it, the print stream and a live status probe all agree; otherwise the old socket is
     * closed, a new RFCOMM socket is opened and connected, and both init sequences are sent before
     * the status becomes CONNECTED. Error 2000 marks missing objects, 3000 an IOException.
     */
    private boolean needConnect() {
        if (mDevice == null) {
            log("[needConnect] mDevice = null");
            try {
                // Any exception here, such as an invalid address or no adapter, is only logged;
                // mDevice stays null and the next check records error 2000.
                BluetoothAdapter device = BluetoothAdapter.getDefaultAdapter();
                mDevice = device.getRemoteDevice(mMacAddress);
            } catch (Exception exception) {
                log("[needConnect] mDevice e", exception);
            }
        }
        if (mDevice == null) {
            setPrintFailed(2000, "[needConnect] mDevice = null 2");
            return false;
        } else if (mClientSocket != null && mPrintOutPut != null && getConnectStatus() == ConnectStatus.CONNECTED) {
            log("[needConnect] mClientSocket != null && mPrintOutPut != null && (getConnectStatus() == ConnectStatus.CONNECTED)");
            return true;
        }
        // Set before connecting; every failure path below resets it to DISCONNECT.
        connectStatus = ConnectStatus.CONNECTING;
        // The old socket is closed before being replaced; a failed close is only printed.
        if (mClientSocket != null) {
            try {
                mClientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // From API level 10 the insecure variant is used, which does not require an
            // authenticated, encrypted link; older levels only offer the secure call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mClientSocket = mDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString(RF_UUID));
            } else {
                mClientSocket = mDevice.createRfcommSocketToServiceRecord(UUID.fromString(RF_UUID));
            }
        } catch (IOException e) {
            setPrintFailed(3000, "[needConnect] mClientSocket IOException", e);
            connectStatus = ConnectStatus.DISCONNECT;
            e.printStackTrace();
            return false;
        }
        if (mClientSocket != null) {
            try {
                // connect() blocks until the link is up or throws; streams and init commands are
                // set up only after it succeeds.
                mClientSocket.connect();
                mOutPut = mClientSocket.getOutputStream();
                mInput = mClientSocket.getInputStream();
                mPrintOutPut = new PrintOutputStream(mOutPut);
                PhonePrinterUtils.initPrinter(mPrintOutPut);
                BlueToothPrinterUtils.init(mPrintOutPut);
                connectStatus = ConnectStatus.CONNECTED;
            } catch (IOException exception) {
                setPrintFailed(3000, "[needConnect] mClientSocket.connect IOException", exception);
                connectStatus = ConnectStatus.DISCONNECT;
                exception.printStackTrace();
                return false;
            }
            log("[needConnect] true");
            return true;
        } else {
            setPrintFailed(2000, "[needConnect] connectStatus = ConnectStatus.DISCONNECT");
            connectStatus = ConnectStatus.DISCONNECT;
            return false;
        }
    }

    @Override
    public DPPosPrinterService printText(String string, int size, PrintAlignment alignment, boolean bold) {
        return this;
    }

    @Override
    public DPPosPrinterService printText(String string, int size, int align) {
        // Alignment outside 0..8 is dropped silently, as is any call before a stream exists;
        // neither records an error.
        if (align < 0 || align > 8) {
            return this;
        }
        if (mPrintOutPut == null) {
            log("[printText] mPrintOutPut == null");
            return this;
        }
        try {
            // Size is reduced to NORMAL or LARGE, so 24 becomes 1 and 32 becomes 2.
            BlueToothPrinterUtils.printText(mPrintOutPut, string, getPrinterSize(size), align);
        } catch (IOException exception) {
            setPrintFailed(3000, "[printText] IOException", exception);
            // A write failure marks the link lost, so the next getConnectStatus and needConnect
            // see DISCONNECT.
            connectStatus = ConnectStatus.DISCONNECT;
            exception.printStackTrace();
        }
        return this;

    }

    @Override
    public DPPosPrinterService printQRCode(PrintTaskConfig printTaskConfig, String string, int size, int height, int paddingTop, int align) {
        throw new PrinterNotSupportedException("Tag does not support printQRCode");
    }

    @Override
    public DPPosPrinterService printBitmap(Bitmap bitmap) {
        throw new PrinterNotSupportedException("Tag does not support printBitmap");
    }

    @Override
    public DPPosPrinterService feedPaper(int lines) {
        // Unlike printText, a missing stream is recorded as error 2000; a write failure records
        // 3000 but leaves connectStatus alone.
        if (mPrintOutPut == null) {
            setPrintFailed(2000, "[feedPaper] mPrintOutPut == null");
            return this;
        } else {
            try {
                PhonePrinterUtils.feedPaper(mPrintOutPut, lines);
            } catch (IOException exception) {
                setPrintFailed(3000, "[feedPaper] IOException", exception);
                exception.printStackTrace();
            }
        }

        return this;
    }

    @Override
    public DPPosPrinterService cutPaper() {
        // Handled the same way as feedPaper.
        if (mPrintOutPut == null) {
            setPrintFailed(2000, "[cutPaper] mPrintOutPut == null");
            return this;
        } else {
            try {
                PhonePrinterUtils.cutPaper(mPrintOutPut);
            } catch (IOException exception) {
                setPrintFailed(3000, "[cutPaper] IOException", exception);
                exception.printStackTrace();
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService submitPrint() {
        log("[submitPrint]");
        // Without a stream nothing is sent and no error is recorded.
        if (mPrintOutPut != null) {
            try {
                BlueToothPrinterUtils.doPrint(mPrintOutPut);
            } catch (IOException exception) {
                setPrintFailed(3000, "[submitPrint] IOException", exception);
                connectStatus = ConnectStatus.DISCONNECT;
                exception.printStackTrace();
            }
        }
        return this;
    }

    @Override
    public void endPrint(int serviceType) {

        // 在打印失败的情况下手动关闭蓝牙连接
        log("[endPrint]");
        // printResult must already exist, as print creates it before calling here. On failure
        // mDevice and the socket are dropped, so the next needConnect resolves the device from
        // mMacAddress and opens a fresh socket.
        if (!printResult.isSuccess()) {
            if (onClientSocketCloseFailed != null) {
                onClientSocketCloseFailed.onFailed("TagPrinter print failed");
            }
            mDevice = null;
            log("[endPrint] !bSuccess");
            if (mClientSocket != null) {
                try {
                    log("[endPrint] mClientSocket.close()");
                    mClientSocket.close();
                } catch (IOException exception) {
                    log("[endPrint] IOException", exception);
                    exception.printStackTrace();
                }
            }
            mClientSocket = null;
        }
    }

    @Override
    public boolean connectPrinter(String mac) {
        // An empty or null address fails at once with DISCONNECT and the failure callback, without
        // touching the cached device.
        if (mac == null || mac.isEmpty()) {
            log("[connectPrinter] mac == null || mac.isEmpty()");
            setConnectFailed();
            return false;
        }
        mMacAddress = mac;
        // Keeping CONNECTED matters: getConnectStatus only probes, and needConnect only reuses the
        // socket, when the cached status is CONNECTED.
        if (connectStatus != ConnectStatus.CONNECTED) {
            connectStatus = ConnectStatus.CONNECTING;
        }
        notifyPrinterConnecting();
        // A different address, compared case-insensitively, closes the old socket and forgets the
        // device so needConnect resolves the new one; the same address keeps both for reuse.
        if (mDevice != null && !mDevice.getAddress().equalsIgnoreCase(mac)) {
            if (mClientSocket != null && mClientSocket.isConnected()) {
                try {
                    log("[connectPrinter] mClientSocket.close");
                    mClientSocket.close();
                } catch (IOException exception) {
                    log("[connectPrinter] mClientSocket.close IOException", exception);
                    exception.printStackTrace();
                }
            }
            mClientSocket = null;
            mDevice = null;
        }
        if (needConnect()) {
            notifyPrinterConnectSuccess();
            return true;
        } else {
            setConnectFailed();
        }
        return false;
    }

    @Override
    public boolean isConnected() {
        // Delegates to PrinterManager and does not look at this class's socket or connectStatus.
        return PrinterManager.hasConnectedBluetoothDevice();
    }

    @Override
    public ConnectStatus getConnectStatus() {
        //TagPrinter 实时获取结果
        if (connectStatus == ConnectStatus.CONNECTED) {
            // Only a cached CONNECTED status is re-checked, by a live probe while the socket still
            // reports connected; CONNECTING and DISCONNECT are returned as stored.
            if (mClientSocket != null && mClientSocket.isConnected()) {
                connectStatus = checkStatus();
            } else {
                connectStatus = ConnectStatus.DISCONNECT;
            }
        }
        return connectStatus;
    }

    @Override
    public PrintResult print(int printTaskId, PrintTaskConfig printTaskConfig) {
        log("[print] start");
        // Each task starts as a success on the shared static result; the error setters called
        // later write into this object.
        printResult = new PrintResult(printTaskId, true);
        if (!canPrint()) {
            updateCannotPrintResult();
            return printResult;
        }
        int lineCount = 0;
        // The type string "2" matches the one each print info receives below.
        PrinterManager.setBluetoothPrinterType("2");
        try {
            startPrint(printTaskId);
            for (BasePrintInfo printInfo : printTaskConfig.printInfoList) {
                switch (printInfo.getType()) {
                    case PrinterConstants.PRINT_INFO_TEXT:
                        TextPrintInfo textPrintInfo = (TextPrintInfo) printInfo;
                        log("[print] textPrintInfo");
                        // Each positioned item gets the running line count as its start, then
                        // advances it by its own height. For example, a 2-line text at 0, an
                        // empty-line item of 3 and then a wrap text leave the wrap text at
                        // position 5 and lineCount at 6.
                        textPrintInfo.setPosition(lineCount);
                        printInfo.print("2", this, printTaskConfig);
                        lineCount = lineCount + textPrintInfo.getLineNumber("2", printTaskConfig);
                        break;
                    case PrinterConstants.PRINT_INFO_EMPTY_LINE:
                        EmptyLinePrintInfo emptyLinePrintInfo = (EmptyLinePrintInfo) printInfo;
                        log("[print] emptyLinePrintInfo");
                        lineCount = lineCount + emptyLinePrintInfo.getLineCount();
                        break;
                    case PrinterConstants.PRINT_INFO_COMPLEX_TEXT:
                        ComplexTextPrintInfo complexTextPrintInfo = (ComplexTextPrintInfo) printInfo;
                        log("[print] complexTextPrintInfo");
                        complexTextPrintInfo.setPosition(lineCount);
                        printInfo.print("2", this, printTaskConfig);
                        lineCount = lineCount + complexTextPrintInfo.getLineNumber();
                        break;
                    case PrinterConstants.PRINT_INFO_WRAP_TEXT:
                        WrapTextPrintInfo wrapTextPrintInfo = (WrapTextPrintInfo) printInfo;
                        log("[print] wrapTextPrintInfo");
                        wrapTextPrintInfo.setPosition(lineCount);
                        printInfo.print("2", this, printTaskConfig);
                        // Wrap text always advances exactly one line here, whatever it printed.
                        lineCount = lineCount + 1;
                        break;
                    case PrinterConstants.PRINT_INFO_ERROR:
                        // printed as is, without tracking its line position
                        printInfo.print("2", this, printTaskConfig);
                        break;
                    default:
                        break;
                }
            }
            submitPrint();
        } catch (Exception exception) {
            setPrintFailed(3000, "print Exception", exception);
            exception.printStackTrace();
        }
        log("[print] end");
        endPrint(printTaskId);
        return printResult;
    }

    private void updateCannotPrintResult() {

        String cannotPrintMsg = "can not print";
        // Names the first check from canPrint that fails, in the same order; the generic text
        // remains only if none fails by now.
        if (mClientSocket == null) {
            cannotPrintMsg = "mClientSocket == null";
        } else if (mOutPut == null) {
            cannotPrintMsg = "mOutPut == null";
        } else if (!mClientSocket.isConnected()) {
            cannotPrintMsg = "!mClientSocket.isConnected()";
        }
        setErrorInfo(2000, cannotPrintMsg);
    }

    private void setPrintFailed(int errorCode, String otherMsg, Exception exception) {
        // Appends the exception's stack trace text to the message before logging and recording it.
        setPrintFailed(errorCode, otherMsg + " : " + PrinterUtils.stackTracetoString(exception));
    }

    private void setPrintFailed(int errorCode, String errorMsg) {
        log(errorMsg);
        setErrorInfo(errorCode, errorMsg);
    }

    private void setErrorInfo(int errorCode, String errorMsg) {
        // Null before the first print, so errors raised then are only logged.
        if (printResult != null) {
            printResult.setErrorInfo(errorCode, "TagPrinter " + errorMsg);
        }
    }

    private void setConnectFailed() {
        connectStatus = ConnectStatus.DISCONNECT;
        notifyPrinterConnectFailed();
    }

    public ConnectStatus checkStatus() {
        // Without a stream the cached status is returned unchanged; with one, a false probe or a
        // write failure sets DISCONNECT.
        if (mPrintOutPut != null) {
            try {
                boolean flag = PhonePrinterUtils.checkStatus(mPrintOutPut);
                connectStatus = flag ? ConnectStatus.CONNECTED : ConnectStatus.DISCONNECT;
            } catch (IOException exception) {
                connectStatus = ConnectStatus.DISCONNECT;
                exception.printStackTrace();
            }

        }
        return connectStatus;
    }

    public DPPosPrinterService keepAlive() {
        // flag starts true, so with no stream nothing is probed or reported. A probe that returns
        // false or throws triggers the disconnect notification; on a throw connectStatus is left
        // unchanged.
        boolean flag = true;
        if (mPrintOutPut != null) {
            try {
                flag = PhonePrinterUtils.checkStatus(mPrintOutPut);
                connectStatus = flag ? ConnectStatus.CONNECTED : ConnectStatus.DISCONNECT;
            } catch (IOException exception) {
                exception.printStackTrace();
                flag = false;
            }
        }
        if (!flag) {
            notifyPrinterDisConnectSuccess();
        }
        return this;
    }

    @Override
    public void disConnectPrinter() {
        log("[disConnectPrinter]");
        // Cleared first so a later needConnect resolves the device again from mMacAddress.
        mDevice = null;
        // The disconnect counts as successful only if the live probe reports CONNECTED; otherwise
        // any open socket is still closed and the disconnect is reported as failed. Either way all
        // connection state is cleared below. A failed close() is reported through
        // onClientSocketCloseFailed and still counts as a successful disconnect.
        if (getConnectStatus() == ConnectStatus.CONNECTED) {
            try {
                log("[disConnectPrinter] mClientSocket.close()");
                mClientSocket.close();
            } catch (IOException exception) {
                log("[disConnectPrinter] IOException", exception);
                if (onClientSocketCloseFailed != null) {
                    onClientSocketCloseFailed.onFailed("PhonePrinter_disconnectFailed");
                }
                exception.printStackTrace();
            }
            notifyPrinterDisConnectSuccess();
        } else {
            if (mClientSocket != null) {
                try {
                    mClientSocket.close();
                } catch (IOException exception) {
                    log("[disConnectPrinter] IOException", exception);
                }
            }
            notifyPrinterDisConnectFailed();
        }

        // Nulling the stream and socket turns the print calls into no-ops or error 2000 and keeps
        // canPrint false until connectPrinter reconnects.
        mPrintOutPut = null;
        mClientSocket = null;
        connectStatus = ConnectStatus.DISCONNECT;
    }

    @Override
    public void saveConnectStatus(boolean b) {

    }


    @Override
    public int getLineMaxTextCount(int size, PrintTaskConfig printTaskConfig) {
        // Uses the same threshold of 31 as getPrinterSize, so a LARGE line holds 13 characters,
        // half of NORMAL's 26.
        if (size <= 31) {
            log("getLineMaxTextCount : 26");
            return 26;
        } else {
            log("getLineMaxTextCount : 13");
            return 13;
        }
    }

    /**
     * Static and replaced by each print call, so all instances report into the latest task's
     * result.
     */
    private static PrintResult printResult;

    /**
     * Shared across instances; getConnectStatus and checkStatus may rewrite it on each query.
     */
    private static ConnectStatus connectStatus = ConnectStatus.DISCONNECT;

    private void log(String log, Exception exception) {
        // Appends the stack trace text to the message under the TagPrinter log tag.
        CLog.i("TagPrinter", log + " : " + PrinterUtils.stackTracetoString(exception));
    }

    private void log(String log) {
        CLog.i("TagPrinter", log);
    }


    private int getPrinterSize(int textSize) {
        if (textSize <= 31) {
            return NORMAL;
        }
        return LARGE;
    }
}
