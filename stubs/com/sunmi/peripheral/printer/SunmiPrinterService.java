// Stand-in for the Sunmi printer SDK's com.sunmi.peripheral.printer.SunmiPrinterService (the built-in printer's
// commands, as the callers here use them).
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

/**
 * This stub declares only part of the SDK interface, which also has methods such as printText and
 * cutPaper.
 */
public interface SunmiPrinterService {
    void printerInit(ICallback callback) throws RemoteException;

    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    void printTextWithFont(String text, String typeface, float fontSize, ICallback callback) throws RemoteException;

    void lineWrap(int n, ICallback callback) throws RemoteException;

    void printQRCode(String data, int moduleSize, int errorLevel, ICallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

    void enterPrinterBuffer(boolean clean) throws RemoteException;

    void commitPrinterBufferWithCallback(ICallback callback) throws RemoteException;

    int updatePrinterState() throws RemoteException;
}
