/*
 * Adapts the Sunmi print service, reached through the IPrint AIDL interface, to the package's
 * printer abstraction. The constructor converts the bound IBinder into an IPrint proxy, and each
 * override is a one-line forward to it. The caller's IPrinterCallback is wrapped in an
 * IPrintCallback stub, which is stored so the same stub can be unregistered later.
 */
package com.sankuai.zcm.posprinter.printer;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.sankuai.poscashier.print.IPrint;
import com.sankuai.poscashier.print.IPrintCallback;

/**
 * 商米POS机的打印
 * Sunmi POS printing
 *
 * AIDL interfaces invoked by third party applications
 *
 */
public class PrinterSunmi extends AbstractPrinter {

    /**
     * Proxy built once from the binder; every call goes through it and can throw RemoteException.
     */
    private IPrint mPrinter;
    /**
     * Stub from the latest registerCallback call, kept so unregisterCallback can pass back the
     * exact object the service knows; null otherwise.
     */
    private IPrintCallback mCallback;

    public PrinterSunmi(IBinder aidlPrinter) {
        mPrinter = IPrint.Stub.asInterface(aidlPrinter);
    }

    @Override
    public int getPrinterStatus() throws RemoteException {
        return mPrinter.getPrinterStatus();
    }

    @Override
    public boolean open() throws RemoteException {
        // Sunmi reports success as 1; any other value, including 0, yields false.
        return mPrinter.open() == 1;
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
        // This interface names the method printQrcode, with a lowercase c.
        mPrinter.printQrcode(qrCodeWidth, qrCodeHeight, content);
    }

    @Override
    public void printImage(int left, Bitmap bitmap) throws RemoteException {
        mPrinter.printImage(left, bitmap);
    }

    @Override
    public void feedLine(int line) throws RemoteException {
        mPrinter.feedLine(line);
    }

    @Override
    public void registerCallback(final IPrinterCallback callback) throws RemoteException {
        if (callback != null) {
            //将自己的IPrinterCallback通过实现一个商米厂商的IPrintCallback对象来实现自己的打印回调接口
            //We used Sunmi IPrintCallback object to implement our IPrinterCallback
            mCallback = new IPrintCallback.Stub() {
                @Override
                public void onFinish(int i) throws RemoteException {
                    // Forwards the finish code from the service to the caller's callback
                    // unchanged.
                    callback.onFinish(i);
                }
            };
            mPrinter.registerCallback(mCallback);
        }
    }

    @Override
    public void unregisterCallback(IPrinterCallback callback) throws RemoteException {
        if (mCallback != null) {
            // The parameter is unused: the stored stub is removed and nulled, so a second call is
            // a no-op.
            mPrinter.unregisterCallback(mCallback);
            mCallback = null;
        }
    }
}
