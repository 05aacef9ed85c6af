/*
 * Declares the contract every printer backend implements: initialization with a result listener,
 * one-shot printing of a task config, and a command builder in which startPrint opens an order,
 * the text, QR code, bitmap, feed and cut methods return the service type so calls can be chained,
 * and submitPrint and endPrint close it. Connection methods take a MAC string and report a
 * three-state status. is80mmWidth is false unless an implementation overrides it.
 */
package com.dianping.znct.holy.printer.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.dianping.znct.holy.printer.core.listener.OnInitResultListener;
import com.dianping.znct.holy.printer.core.model.PrintResult;
import com.dianping.znct.holy.printer.core.model.PrintTaskConfig;

public interface DPPosPrinterService {

    enum ConnectStatus {
        CONNECTING,//连接中
        CONNECTED,//已连接
        DISCONNECT //断开
    }

    void initPrint(Context context, OnInitResultListener onInitResultListener);

    PrintResult print(int orderId, PrintTaskConfig printConfig);


    /**
     * 准备开始打印标签，用于指令拼接时使用
     */
    DPPosPrinterService startPrint(int orderId);

    int getLineMaxTextCount(int size, PrintTaskConfig mPrintTaskConfig);

    DPPosPrinterService printText(String text, int msize, int align);

    DPPosPrinterService printText(String text, int msize, PrintAlignment align, boolean isBold);

    DPPosPrinterService
    printQRCode(final PrintTaskConfig printConfig, String codeContent, int dimension, int typeNum,
            int align,
            int errCorrectLevel);

    DPPosPrinterService printBitmap(Bitmap mBitmap);

    DPPosPrinterService feedPaper(int feed);

    DPPosPrinterService cutPaper();

    DPPosPrinterService submitPrint();

    void endPrint(int printStatus);

    boolean connectPrinter(String mac);

    void disConnectPrinter();

    ConnectStatus getConnectStatus();

    void saveConnectStatus(boolean isConnected);

    boolean isConnected();

    boolean canPrint();


    //接入商米SDK和未接入SDK的打印机是不同的模式。

    boolean isPos();

    default boolean is80mmWidth() { return false; }
}
