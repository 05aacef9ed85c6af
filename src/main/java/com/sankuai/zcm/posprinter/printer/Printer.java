/*
 * Adapts the generic printer interface to a device printer service obtained through a binder,
 * forwarding each content call to the matching add method. A completion callback registered
 * beforehand is passed to the service only when start is called.
 */
package com.sankuai.zcm.posprinter.printer;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.meituan.pos.holygrail.sdk.IDeviceService;
import com.meituan.pos.holygrail.sdk.printer.PrintCallback;

/**
 * 打印封装类，封装了与AIDL打印接口交互的具体内容
 */
class Printer extends AbstractPrinter {

    private com.meituan.pos.holygrail.sdk.printer.IPrinter mPrinter;

    /**
     * Wraps the caller's callback and stays null until registerCallback; start does nothing while
     * it is null.
     */
    private PrintCallback mCallback;

    /**
     * Resolves the device service from the binder and asks it for the printer binder, and any
     * remote failure aborts construction.
     */
    Printer(IBinder binder) throws RemoteException {
        mPrinter = com.meituan.pos.holygrail.sdk.printer.IPrinter.Stub.asInterface(IDeviceService.Stub.asInterface(binder).getPrinter());
    }

    @Override
    public int getPrinterStatus() throws RemoteException {
        return mPrinter.getPrinterStatus();
    }

    @Override
    public boolean open() throws RemoteException {
        // This service reports success as 0.
        return mPrinter.open() == 0;
    }

    @Override
    public void start() throws RemoteException {
        if (mCallback != null) {
            mPrinter.start(mCallback);
        }
    }

    @Override
    public void close() throws RemoteException {
        mPrinter.close();
    }

    @Override
    public void printText(int offset, int fontType, int fontScale, String content) throws RemoteException {
        mPrinter.addText(offset, fontType, fontScale, content);
    }

    /**
     * Because this method is overridden, left-aligned barcodes from print go straight to the
     * device instead of being rendered as a bitmap by the base class.
     */
    @Override
    public void printBarcode(int offset, int height, String content, int barcodeType, int position) throws RemoteException {
        mPrinter.addBarcode(offset, height, content, barcodeType, position);
    }

    @Override
    public void printQRCode(int offset, int height, String content) throws RemoteException {
        mPrinter.addQRCode(offset, height, content);
    }

    @Override
    public void printImage(int offset, Bitmap image) throws RemoteException {
        mPrinter.addImage(offset, image);
    }

    @Override
    public void feedLine(int lineNumber) throws RemoteException {
        mPrinter.addLineFeed(lineNumber);
    }

    /**
     * Only stores the wrapper, and nothing reaches the device until start. A null callback leaves
     * any earlier one in place.
     */
    @Override
    public void registerCallback(final IPrinterCallback callback) throws RemoteException {
        if (callback != null) {
            mCallback = new PrintCallback.Stub() {

                @Override
                public void onFinish(int resultCode) throws RemoteException {
                    callback.onFinish(resultCode);
                }
            };
        }
    }

    /**
     * The argument is ignored, and whatever callback is stored is dropped.
     */
    @Override
    public void unregisterCallback(IPrinterCallback callback) throws RemoteException {
        if (mCallback != null) {
            mCallback = null;
        }
    }
}
