/*
 * Adapts the generic printer interface to a second device print service reached through a binder,
 * mapping each call to its matching print method. Unlike the other adapter, callbacks are
 * registered with the service immediately, and start takes no callback.
 */
package com.sankuai.zcm.posprinter.printer;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.meituan.device.AidlDeviceService;
import com.meituan.device.printer.AidlPrint;
import com.meituan.device.printer.IPrintCallback;

/**
 * 打印封装类，封装了与AIDL打印接口交互的具体内容
 */
class PrinterCenterm extends AbstractPrinter {

    private AidlPrint mPrinter;

    private IPrintCallback mCallback;

    PrinterCenterm(IBinder binder) throws RemoteException {
        mPrinter = AidlPrint.Stub.asInterface(AidlDeviceService.Stub.asInterface(binder).getPrinter());
    }

    @Override
    public int getPrinterStatus() throws RemoteException {
        return mPrinter.getPrinterStatus();
    }

    @Override
    public boolean open() throws RemoteException {
        // This service reports success as 1, not 0.
        return mPrinter.open() == 1;
    }

    @Override
    public void start() throws RemoteException {
        // Starts printing even when no callback is registered.
        mPrinter.start();
    }

    @Override
    public void close() throws RemoteException {
        mPrinter.close();
    }

    @Override
    public void printText(int offset, int fontType, int fontScale, String content) throws RemoteException {
        mPrinter.printText(offset, fontType, fontScale, content);
    }

    /**
     * No barcode method is overridden here, so every barcode, left-aligned ones included, is
     * rendered as an image by the base class.
     */
    @Override
    public void printQRCode(int offset, int height, String content) throws RemoteException {
        mPrinter.printQrcode(offset, height, content);
    }

    @Override
    public void printImage(int offset, Bitmap image) throws RemoteException {
        mPrinter.printImage(offset, image);
    }

    @Override
    public void feedLine(int lineNumber) throws RemoteException {
        mPrinter.feedLine(lineNumber);
    }

    /**
     * The wrapper is registered with the service immediately. A null callback is ignored and
     * leaves any earlier registration active.
     */
    @Override
    public void registerCallback(final IPrinterCallback callback) throws RemoteException {
        if (callback != null) {
            mCallback = new IPrintCallback.Stub() {

                @Override
                public void onFinish(int resultCode) throws RemoteException {
                    callback.onFinish(resultCode);
                }
            };
            mPrinter.registerCallback(mCallback);
        }
    }

    @Override
    public void unregisterCallback(IPrinterCallback callback) throws RemoteException {
        // Unregisters whatever callback is stored, regardless of which one is passed in, then
        // clears it.
        if (mCallback != null) {
            mPrinter.unregisterCallback(mCallback);
            mCallback = null;
        }
    }
}
