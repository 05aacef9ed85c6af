/*
 * Declares what a receipt printer offers: content calls that return the service so they can be
 * chained, connection and print-session control, and queries for connection state and row width.
 * In this codebase a job calls startPrint, checks getConnectStatus, lays out content and calls
 * submitPrint, and endPrint then reports whether it succeeded.
 */
package com.dianping.horai.printer.phoneprinter;

import android.content.Context;
import android.graphics.Bitmap;

import com.dianping.horai.printer.IHoraiPrintCallback;

public interface DPPosPrinterService {

    /**
     * CONNECTED is the only state in which DPPosPrinterTaskPool lays out a job's content.
     */
    enum ConnectStatus {
        CONNECTING, CONNECTED, DISCONNECT
    }

    DPPosPrinterService printText(String text, PrintTextSize size);

    DPPosPrinterService printText(String text, PrintTextSize size, PrintAlignment alignment);

    DPPosPrinterService printText(String text, PrintTextSize size, int span);

    DPPosPrinterService printSeperateLine();

    DPPosPrinterService printImage(Bitmap image, PrintAlignment alignment);

    DPPosPrinterService printQRCode(String qrCodeUrl);

    DPPosPrinterService startPrint();

    DPPosPrinterService connectPrinter();

    DPPosPrinterService closeConnect();

    boolean endPrint();

    DPPosPrinterService initPrint(Context context);

    DPPosPrinterService submitPrint();

    DPPosPrinterService feedPaper(int lineNum);

    DPPosPrinterService cutPaper();

    DPPosPrinterService releasePrinter();

    boolean canPrint();

    DPPosPrinterService printMiddleText(String middleText, PrintTextSize size);

    DPPosPrinterService printRightText(String rightText, PrintTextSize size);

    DPPosPrinterService printComplexText(String leftText, String middleText, int distance1, String rightText, int distance2, PrintTextSize size);

    DPPosPrinterService printTitle(String title);

    public IHoraiPrintCallback getPrintCallBack();

    public DPPosPrinterService setPrintCallBack(IHoraiPrintCallback printCallBack);

    public ConnectStatus getConnectStatus() ;

    /**
     * Row width in display units at the given size; OrderPrintTask wraps prompts to this width.
     */
    public int getCharCountOneLine(PrintTextSize size);

    public int getTextLength(String text);

}
