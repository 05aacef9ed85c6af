// Stand-in for the Newland printer AIDL com.newland.aidl.printer.AidlPrint (the print service that Newland terminals
// bind to), written as the AIDL compiler writes it: a local service is called directly, a remote one through Binder.
package com.newland.aidl.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlPrint extends IInterface {
    int getPrinterStatus() throws RemoteException;

    boolean open() throws RemoteException;

    void start() throws RemoteException;

    void close() throws RemoteException;

    void printText(int align, int fontScale, int lineWidth, String content) throws RemoteException;

    void printQrCode(int width, int height, String content) throws RemoteException;

    void printImage(int left, Bitmap bitmap) throws RemoteException;

    void feedLine(int lines) throws RemoteException;

    void registerCallback(IPrintCallback callback) throws RemoteException;

    void unregisterCallback(IPrintCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrint {
        private static final String DESCRIPTOR = "com.newland.aidl.printer.AidlPrint";
        static final int TRANSACTION_getPrinterStatus = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_open = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_printText = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_printQrCode = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_printImage = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_feedLine = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPrint asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AidlPrint) {
                return (AidlPrint) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_getPrinterStatus || code > TRANSACTION_unregisterCallback) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getPrinterStatus: {
                    int status = getPrinterStatus();
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                }
                case TRANSACTION_open: {
                    boolean opened = open();
                    reply.writeNoException();
                    reply.writeInt(opened ? 1 : 0);
                    return true;
                }
                case TRANSACTION_start:
                    start();
                    break;
                case TRANSACTION_close:
                    close();
                    break;
                case TRANSACTION_printText:
                    printText(data.readInt(), data.readInt(), data.readInt(), data.readString());
                    break;
                case TRANSACTION_printQrCode:
                    printQrCode(data.readInt(), data.readInt(), data.readString());
                    break;
                case TRANSACTION_printImage: {
                    int left = data.readInt();
                    Bitmap bitmap = data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
                    printImage(left, bitmap);
                    break;
                }
                case TRANSACTION_feedLine:
                    feedLine(data.readInt());
                    break;
                case TRANSACTION_registerCallback:
                    registerCallback(IPrintCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                default:
                    unregisterCallback(IPrintCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static final class Proxy implements AidlPrint {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Writes the arguments of one call. */
            private interface Writer {
                void write(Parcel data);
            }

            private int call(int code, Writer writer, boolean readsInt) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (writer != null) {
                        writer.write(data);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return readsInt ? reply.readInt() : 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPrinterStatus() throws RemoteException {
                return call(TRANSACTION_getPrinterStatus, null, true);
            }

            @Override
            public boolean open() throws RemoteException {
                return call(TRANSACTION_open, null, true) != 0;
            }

            @Override
            public void start() throws RemoteException {
                call(TRANSACTION_start, null, false);
            }

            @Override
            public void close() throws RemoteException {
                call(TRANSACTION_close, null, false);
            }

            @Override
            public void printText(final int align, final int fontScale, final int lineWidth, final String content)
                    throws RemoteException {
                call(TRANSACTION_printText, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeInt(align);
                        data.writeInt(fontScale);
                        data.writeInt(lineWidth);
                        data.writeString(content);
                    }
                }, false);
            }

            @Override
            public void printQrCode(final int width, final int height, final String content) throws RemoteException {
                call(TRANSACTION_printQrCode, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeInt(width);
                        data.writeInt(height);
                        data.writeString(content);
                    }
                }, false);
            }

            @Override
            public void printImage(final int left, final Bitmap bitmap) throws RemoteException {
                call(TRANSACTION_printImage, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeInt(left);
                        if (bitmap != null) {
                            data.writeInt(1);
                            bitmap.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                    }
                }, false);
            }

            @Override
            public void feedLine(final int lines) throws RemoteException {
                call(TRANSACTION_feedLine, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeInt(lines);
                    }
                }, false);
            }

            @Override
            public void registerCallback(final IPrintCallback callback) throws RemoteException {
                call(TRANSACTION_registerCallback, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    }
                }, false);
            }

            @Override
            public void unregisterCallback(final IPrintCallback callback) throws RemoteException {
                call(TRANSACTION_unregisterCallback, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    }
                }, false);
            }
        }
    }
}
