/*
 * Drives a Bluetooth receipt printer over an RFCOMM socket as one DPPosPrinterService
 * implementation. connectPrinter resolves the device from a MAC address, and needConnect opens the
 * socket, wraps its output in a PrintOutputStream and initialises the printer. print checks
 * canPrint, replays each BasePrintInfo of the task against this object, feeds and cuts the paper,
 * and endPrint drops the connection if the job failed. Device, socket, connection status and the
 * current PrintResult are static and so shared by every instance, while the streams and listener
 * belong to one instance. Caught failures are written onto the PrintResult, code 2000 for
 * connection problems and 3000 for write errors.
 */
package com.dianping.znct.holy.printer.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;

import com.dianping.znct.holy.printer.common.utils.PrinterUtils;
import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.PrintAlignment;
import com.dianping.znct.holy.printer.core.PrintOutputStream;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.dianping.znct.holy.printer.core.listener.OnClientSocketCloseFailed;
import com.dianping.znct.holy.printer.core.listener.OnInitResultListener;
import com.dianping.znct.holy.printer.core.listener.PrinterConnectStatusListener;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintResult;
import com.dianping.znct.holy.printer.core.model.PrintTaskConfig;
import com.dianping.znct.holy.printer.core.utils.CLog;
import com.dianping.znct.holy.printer.core.utils.PhonePrinterUtils;
import com.dianping.znct.holy.printer.core.utils.QrcodeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class CommonPrinter implements DPPosPrinterService {
    /**
     * Static, so a device resolved by one instance is reused by all; cleared on disconnect, after
     * a failed print, or when a different MAC is requested.
     */
    private static  BluetoothDevice mDevice;
    private PrinterConnectStatusListener mListener;

    private static  BluetoothSocket mClientSocket;
    private OutputStream mOutPut;
    private InputStream mInput;

    /**
     * Cached state; getConnectStatus re-probes the printer only while this says CONNECTED.
     */
    private static ConnectStatus connectStatus = ConnectStatus.DISCONNECT;

    /**
     * Bluetooth Serial Port Profile UUID used to open the RFCOMM channel.
     */
    private String RF_UUID = "00001101-0000-1000-8000-00805f9b34fb";

    private String mMacAddress;

    private PrintOutputStream mPrintOutPut;
    /**
     * Result of the current print() call, shared statically; setErrorInfo writes failures onto it
     * and drops them while it is still null.
     */
    private static PrintResult printResult;
    private OnClientSocketCloseFailed onClientSocketCloseFailed;
    private Context context;


    public void setPrinterConnectStatusListener(PrinterConnectStatusListener listener){
        this.mListener =listener;
    }

    public void setOnClientSocketCloseFailed(OnClientSocketCloseFailed onClientSocketCloseFailed){
        this.onClientSocketCloseFailed = onClientSocketCloseFailed;
    }

    public void notifyPrinterConnecting(){
        log("notifyPrinterConnecting");
        if (mListener!=null){
            mListener.onPrinterConnecting();
        }
    }

    public void notifyPrinterConnectFailed(){
        log("notifyPrinterConnectFailed");
        if (mListener != null) {
            mListener.onPrinterConnectFailed();
        }
    }


    public void notifyPrinterConnectSuccess(){
        log("notifyPrinterConnectSuccess");
        if (mListener!=null){
            mListener.onPrinterConnectSuccess();
        }
    }

    public void notifyPrinterDisConnectFailed(){
        log( "notifyPrinterDisConnectFailed");
        if (mListener!=null){
            mListener.onPrinterDisConnectFailed();
        }
    }

    public void notifyPrinterDisConnectSuccess(){
        log( "notifyPrinterDisConnectSuccess");
        if (mListener!=null){
            mListener.onPrinterDisConnectSuccess();
        }
    }

    public void notifyPrinterStartPrint(){
        log( "notifyPrinterStartPrint");
    }


    @Override
    public void initPrint(Context context,OnInitResultListener listener)
    {
        this.context=context;
    }

    @Override
    public boolean isPos() {
        return false;
    }

    @Override
    public boolean canPrint() {
        // Does not query the printer, unlike getConnectStatus, which sends a status check.
        if (mClientSocket != null && mOutPut != null && mClientSocket.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public DPPosPrinterService startPrint(int printId) {
        log( "startPrint");
        notifyPrinterStartPrint();
        // The connection attempt records any failure on printResult; the service is returned
        // either way so calls can keep chaining.
        if (!needConnect()) {
            return this;
        }
        return this;
    }

    /**
     * Returns true when a usable connection exists or was just built. It resolves the device from
     * mMacAddress if needed, then rebuilds the socket when the socket or print stream is missing
     * or getConnectStatus, which may query the printer, is not CONNECTED.
     */
    private boolean needConnect(){
        if (mDevice == null) {
            log( "[needConnect] mDevice = null");
            try {
                mDevice =BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mMacAddress);
            } catch (Exception e) {
                log("[needConnect] mDevice e",e);
            }
        }

        if (mDevice == null) {
            setPrintFailed(2000, "[needConnect] mDevice = null 2");
            return false;
        }
        if (mClientSocket == null || mPrintOutPut == null || getConnectStatus()!= ConnectStatus.CONNECTED) {
            connectStatus = ConnectStatus.CONNECTING;
            // The stale socket is closed before a new one replaces it; a close error is only
            // printed.
            if (mClientSocket != null) {
                try {
                    mClientSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                mClientSocket = mDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString(RF_UUID));
            } catch (Exception e) {
                setPrintFailed(2000, "[needConnect] mClientSocket IOException", e);
                connectStatus = ConnectStatus.DISCONNECT;
                e.printStackTrace();
                return  false;
            }
            if (mClientSocket != null) {
                try {
                    // connect() blocks until the link is up or fails; streams are taken only
                    // afterwards, and initPrinter writes its setup to the printer before the
                    // status becomes CONNECTED.
                    mClientSocket.connect();
                    mOutPut = mClientSocket.getOutputStream();
                    mInput = mClientSocket.getInputStream();
                    mPrintOutPut = new PrintOutputStream(mOutPut);
                    PhonePrinterUtils.initPrinter(mPrintOutPut);
                    connectStatus = ConnectStatus.CONNECTED;
                } catch (Exception e) {
                    setPrintFailed(2000, "[needConnect] mClientSocket.connect Exception",e);
                    connectStatus = ConnectStatus.DISCONNECT;
                    e.printStackTrace();
                    return false;
                }
            } else {
                setPrintFailed(2000, "[needConnect] connectStatus = ConnectStatus.DISCONNECT");
                connectStatus =  ConnectStatus.DISCONNECT;
                return false;
            }
        } else {
            log("[needConnect] mClientSocket != null && mPrintOutPut != null && (getConnectStatus() == ConnectStatus.CONNECTED)");
            return true;
        }
        log("[needConnect] true");
        return true;
    }

    @Override
    public DPPosPrinterService printText(String text, int mode, PrintAlignment align,boolean isBold) {
        // Without a print stream the call is skipped with no error recorded, unlike feedPaper and
        // cutPaper.
        if (mPrintOutPut == null) {
            log("[printText 2] mPrintOutPut == null");
            return this;
        }

        try {
            // Example: mode 40 maps to size 2 and prints 1x2 text, mode 50 maps to size 1 and
            // prints big text, mode 20 prints normal text; the alignment enum's ordinal is passed
            // as the alignment code.
            if(1 == getPrinterSize(mode)) {
                PhonePrinterUtils.printBigText(mPrintOutPut, text, align.ordinal());
            }else if(2 == getPrinterSize(mode)) {
                PhonePrinterUtils.print1x2Text(mPrintOutPut, text, align.ordinal());
            }else {
                PhonePrinterUtils.printNormalText(mPrintOutPut, text, align.ordinal());
            }
        } catch (IOException e) {
            setPrintFailed(3000, "[printText 2] IOException", e);
            e.printStackTrace();
        }
        return this;
    }


    @Override
    public DPPosPrinterService printText(String text, int mode, int count) {
        return this;
    }

    @Override
    public DPPosPrinterService feedPaper(int lines) {
        if(mPrintOutPut == null){
            setPrintFailed(2000, "[feedPaper] mPrintOutPut == null");
            return this;
        }
        try {
            PhonePrinterUtils.feedPaper(mPrintOutPut,lines);
        } catch (IOException e) {
            setPrintFailed(3000, "[feedPaper] IOException",e);
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public DPPosPrinterService cutPaper() {
        if(mPrintOutPut == null){
            setPrintFailed(2000, "[cutPaper] mPrintOutPut == null");
            return this;
        }
        try {
            PhonePrinterUtils.cutPaper(mPrintOutPut);
        } catch (IOException e) {
            setPrintFailed(3000, "[cutPaper] IOException",e);
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public DPPosPrinterService submitPrint() {
        return this;
    }

    @Override
    public void endPrint(int printId) {
        log( "[endPrint]");
        // printResult is set by print() before this runs.
        boolean bSuccess = printResult.isSuccess();
        // On failure the shared device and socket are dropped so the next needConnect resolves the
        // device again and opens a fresh socket; a successful job keeps the connection.
        if (!bSuccess) {
            mDevice = null;
            log( "[endPrint] !bSuccess");
            if (mClientSocket != null) {
                try {
                    log( "[endPrint] mClientSocket.close()");
                    mClientSocket.close();
                } catch (IOException e) {
                    log( "[endPrint] IOException",e);
                    e.printStackTrace();
                }
            }
            mClientSocket = null;
        }
    }

    @Override
    public boolean connectPrinter(String mac) {
        // An empty MAC fails at once and notifies listeners of the failure.
        if (mac == null || mac.isEmpty()) {
            setPrintFailed(2000, "[connectPrinter] mac == null || mac.isEmpty()");
            setConnectFailed();
            return false;
        }
        mMacAddress = mac;
        // An existing CONNECTED status is left as is, so needConnect can still find the link
        // usable and return without reconnecting.
        if (connectStatus != ConnectStatus.CONNECTED) {
            connectStatus = ConnectStatus.CONNECTING;
        }
        notifyPrinterConnecting();
        // A cached device with another address is discarded, closing its socket, so needConnect
        // resolves the new MAC; the comparison ignores case.
        if (mDevice != null && !mDevice.getAddress().equalsIgnoreCase(mac)) {
            if (mClientSocket != null && mClientSocket.isConnected()) {
                try {
                    log( "[connectPrinter] mClientSocket.close");
                    mClientSocket.close();
                } catch (IOException e) {
                    log( "[connectPrinter] mClientSocket.close IOException",e);
                    e.printStackTrace();
                }
            }
            mClientSocket = null;
            mDevice = null;
        }
        if(needConnect()){
            notifyPrinterConnectSuccess();
            return true;
        }else {
            setConnectFailed();
        }
        return false;
    }

    @Override
    public boolean isConnected() {
        // Answers from PrinterManager rather than this object's socket or status.
        return PrinterManager.hasConnectedBluetoothDevice();
    }

    @Override
    public ConnectStatus getConnectStatus() {
        // Only a CONNECTED status is verified: a dead socket downgrades it directly and a live one
        // is confirmed by a status query through checkStatus; DISCONNECT and CONNECTING are
        // returned as cached.
        if (connectStatus == ConnectStatus.CONNECTED) {
            if (mClientSocket != null && mClientSocket.isConnected()) {
                connectStatus = checkStatus();
            } else {
                connectStatus = ConnectStatus.DISCONNECT;
            }
        }
        return connectStatus;
    }

    @Override
    public void saveConnectStatus(boolean connected) {
    }

    @Override
    public DPPosPrinterService printQRCode(PrintTaskConfig config,String str, int mode, int width, int h_erc, int v_erc) {
        if(mPrintOutPut == null){
            setPrintFailed(2000, "[printQRCode] mPrintOutPut == null");
            return this;
        }
        try {
            // An empty centred line is printed before the code.
            printText("", 0, PrintAlignment.MIDDLE,false);
            // Brand 2 receives the string through printQRCodeWithUrl; other brands get a QR bitmap
            // built locally from mode and width.
            if(config.getBluetoothPrinterBrand() == 2){
                PhonePrinterUtils.printQRCodeWithUrl(mPrintOutPut, str);
            }else {
                PhonePrinterUtils.printQRCode(mPrintOutPut, QrcodeUtils.createQRImage(str, mode, width));
            }
        }catch (Exception e) {
            setPrintFailed(3000, "[printQRCode] Exception",e);
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public DPPosPrinterService printBitmap(Bitmap bitmap) {
        try {
            PhonePrinterUtils.printBitmap(mPrintOutPut, bitmap, 0);
        } catch (IOException e) {
            setPrintFailed(3000, "[printBitmap] IOException",e);
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public int getLineMaxTextCount(int printPaperWidth, PrintTaskConfig config) {
        // Characters per line: config paper width 0 gives 32, or 16 when printPaperWidth is above
        // 41; any other config width gives 48, or 24 above 41. Example: printPaperWidth 48 with
        // config width 0 returns 16.
        if(config.getPrintPaperWidth() == 0) {
            if(printPaperWidth <= 41){
                return 32;
            }else {
                return 16;
            }
        }else {
            if(printPaperWidth <= 41){
                return 48;
            }else {
                return 24;
            }
        }
    }

    @Override
    public PrintResult print(int printId, PrintTaskConfig config) {
        log( "[print] start");
        // A fresh result starts as successful and only becomes a failure through setErrorInfo.
        printResult = new PrintResult(printId,true);
        if(!canPrint()){
            updateCannotPrintResult();
            return printResult;
        }
        try{
            startPrint(printId);
            // Each item prints itself by calling back into this object.
            for (BasePrintInfo basePrintInfo:config.printInfoList){
                basePrintInfo.print("1",this,config);
            }

            // Feed and cut run after the items even when an item recorded an error.
            feedPaper(4);

            cutPaper();
        } catch (Exception e) {
            setPrintFailed(3000, "print Exception",e);
            e.printStackTrace();
        }
        log( "[print] end");
        // endPrint runs after the catch, so a thrown exception still reaches the failure cleanup.
        endPrint(printId);
        return printResult;
    }


    /**
     * Reports the first failing precondition of canPrint, checked in the same order.
     */
    private void updateCannotPrintResult() {
        String errorMsg = "can not print";
        if (mClientSocket == null) {
            errorMsg = "mClientSocket == null";
        } else if (mOutPut == null) {
            errorMsg = "mOutPut == null";
        } else if (!mClientSocket.isConnected()) {
            errorMsg = "!mClientSocket.isConnected()";
        }
        setErrorInfo(2000, errorMsg);

    }

    /**
     * Appends the exception's stack trace to the message.
     */
    private void setPrintFailed(int code, String info, Exception e) {
        info += " : " + PrinterUtils.stackTracetoString(e);
        setPrintFailed(code, info);
    }

    private void setPrintFailed(int code, String info) {
        log(info);
        setErrorInfo(code,"CommonPrinter " + info);
    }


    private void setErrorInfo(int code, String info){
        if(printResult != null) {
            printResult.setErrorInfo(code, info);
        }
    }
    private void setConnectFailed(){
        connectStatus = ConnectStatus.DISCONNECT;
        notifyPrinterConnectFailed();
    }

    /**
     * Sends a status check over the print stream and caches the answer; an I/O error counts as
     * disconnected, and without a stream the cached status is returned unchanged.
     */
    public  ConnectStatus checkStatus() {
        if (mPrintOutPut != null) {
            try {
                connectStatus = PhonePrinterUtils.checkStatus(mPrintOutPut) ?
                        ConnectStatus.CONNECTED : ConnectStatus.DISCONNECT;
            } catch (IOException e) {
                connectStatus = ConnectStatus.DISCONNECT;
                e.printStackTrace();
            }
        }
        return connectStatus;
    }

    /**
     * Probes the printer and, if it does not answer, tells the listener the printer disconnected.
     * With no print stream nothing is sent or reported; an IOException reports the disconnect but
     * leaves connectStatus as it was.
     */
    public DPPosPrinterService keepAlive() {
        boolean bAlive = true;
        if (mPrintOutPut != null) {
            try {
                bAlive = PhonePrinterUtils.checkStatus(mPrintOutPut);
                connectStatus = bAlive ?
                        ConnectStatus.CONNECTED : ConnectStatus.DISCONNECT;
            } catch (IOException e) {
                e.printStackTrace();
                bAlive = false;
            }
        }
        if (!bAlive) {
            notifyPrinterDisConnectSuccess();
        }
        return this;
    }

    @Override
    public void disConnectPrinter(){
        log("[disConnectPrinter]");
        mDevice = null;
        // getConnectStatus may probe the printer first. When connected, listeners hear of success
        // even if close throws, and a close failure also goes to onClientSocketCloseFailed;
        // otherwise any socket is closed quietly and the disconnect is reported as failed.
        if (getConnectStatus() == ConnectStatus.CONNECTED) {
            try {
                log( "[disConnectPrinter] mClientSocket.close()");
                mClientSocket.close();
            } catch (IOException e) {
                log( "[disConnectPrinter] IOException",e);
                if (onClientSocketCloseFailed != null){
                    e.printStackTrace();
                    onClientSocketCloseFailed.onFailed("PhonePrinter_disconnectFailed");
                }
                e.printStackTrace();
            }
            notifyPrinterDisConnectSuccess();
        }else {
            if (mClientSocket != null) {
                try {
                    mClientSocket.close();
                } catch (IOException e) {
                    log( "[disConnectPrinter] IOException",e);
                }
            }
            notifyPrinterDisConnectFailed();
        }
        // On every path the stream and socket are cleared and the status reset, so canPrint is
        // false until the next connect.
        mPrintOutPut = null;
        mClientSocket = null;
        connectStatus = ConnectStatus.DISCONNECT;
    }

    private void log(final String msg, Exception e) {
        log(msg + " : " + PrinterUtils.stackTracetoString(e));

    }

    private void log(final String msg) {
        CLog.i("CommonPrinter", msg);
    }

    /**
     * Maps a mode to a text size: up to 31 gives 0 (normal), 32 to 41 gives 2 (1x2), above 41
     * gives 1 (big).
     */
    private int getPrinterSize(int mode){
        int size = 0;
        if(mode <= 31){
            size = 0;
        }else if( 31< mode && mode <=41){
            size = 2;
        }else{
            size = 1;
        }
        return size;
    }
}
