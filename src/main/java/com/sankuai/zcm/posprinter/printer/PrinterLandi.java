/*
 * Adapts the Landi AIDL print service to the package's printer abstraction. The constructor turns
 * the bound IBinder into an AidlPrint proxy, and each override forwards to the matching remote
 * call. Print-finish callbacks are bridged by wrapping the caller's IPrinterCallback in a Landi
 * IPrintCallback stub, which is kept in a field so the same stub can later be unregistered.
 */
package com.sankuai.zcm.posprinter.printer;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.landicorp.pos.device.service.AidlPrint;
import com.landicorp.pos.device.service.IPrintCallback;

/**
 * 联迪POS机的打印
 * Landi POS printing
 */
class PrinterLandi extends AbstractPrinter {

    /**
     * Remote proxy obtained once in the constructor; every method below calls through it and can
     * throw RemoteException.
     */
    private AidlPrint mPrinter;
    /**
     * The last stub passed to registerCallback, kept so unregisterCallback can hand the identical
     * object back to the service; null while none is registered.
     */
    private IPrintCallback mCallback;

    PrinterLandi(IBinder aidlPrinter) {
        mPrinter = AidlPrint.Stub.asInterface(aidlPrinter);
    }

    @Override
    public int getPrinterStatus() throws RemoteException {
        return mPrinter.getPrinterStatus();
    }

    /**
     * 打开打印设备
     * open printer
     * @return 联迪接口返回0时为打开成功
     * @throws RemoteException
     */
    @Override
    public boolean open() throws RemoteException {
        // Landi reports success as 0, so any other status maps to false, unlike the Sunmi adapter,
        // which expects 1.
        return mPrinter.open() == 0;
    }

    @Override
    public void start() throws RemoteException {
        mPrinter.start();
    }

    @Override
    public void close() throws RemoteException {
        mPrinter.close();
    }

    @Override
    public void printText(int align, int fontScale, int lineWidth, String content) throws RemoteException {
        mPrinter.printText(align, fontScale, lineWidth, content);
    }

    @Override
    public void printQRCode(int qrCodeWidth, int qrCodeHeight, String content) throws RemoteException {
        //联迪厂商的AIDL接口中Qrcode为小写
        mPrinter.printQrcode(qrCodeWidth, qrCodeHeight, content);
    }

    @Override
    public void printImage(int align, Bitmap bitmap) throws RemoteException {
        mPrinter.printImage(align, bitmap);
    }

    @Override
    public void feedLine(int line) throws RemoteException {
        mPrinter.feedLine(line);
    }

    @Override
    public void registerCallback(final IPrinterCallback callback) throws RemoteException {
        if (callback != null) {
            //将自己的IPrinterCallback通过实现一个联迪厂商的IPrintCallback对象来实现自己的打印回调接口
            mCallback = new IPrintCallback.Stub() {
                @Override
                public void onFinish(int i) throws RemoteException {
                    // Passes the vendor's finish code to the caller's callback unchanged.
                    callback.onFinish(i);
                }
            };
            mPrinter.registerCallback(mCallback);
        }
    }

    @Override
    public void unregisterCallback(IPrinterCallback callback) throws RemoteException {
        // The argument is not consulted: the stored stub is unregistered and cleared, so a
        // repeated call does nothing.
        if (mCallback != null) {
            mPrinter.unregisterCallback(mCallback);
            mCallback = null;
        }
    }
}
