/*
 * Binder binding for the print service. Stub.asInterface gives a caller either the in-process
 * implementation or a Proxy that marshals each call into a Parcel and sends it through the remote
 * IBinder. On the serving side, Stub.onTransact reads the same fields in the same order and calls
 * the abstract methods. Every call is synchronous, and only open and getPrinterStatus carry an int
 * back. The transaction codes and the field order of each method are the contract between both
 * sides and must change together.
 */
package com.landicorp.pos.device.service;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the Landi PrintService: text, QR code, image and paper feed lines are
 * queued between open() and start(); close() releases the printer. open() returns 247 while
 * another job is printing. Status 0 is ready.
 */
public interface AidlPrint extends IInterface {
    void printText(int nFormat, int offset, int alignStyle, String strText) throws RemoteException;

    void printQrcode(int align, int size, String content) throws RemoteException;

    void printImage(int align, Bitmap bitmap) throws RemoteException;

    void feedLine(int lineNum) throws RemoteException;

    int open() throws RemoteException;

    void start() throws RemoteException;

    void close() throws RemoteException;

    int getPrinterStatus() throws RemoteException;

    void registerCallback(IPrintCallback cb) throws RemoteException;

    void unregisterCallback(IPrintCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrint {
        private static final String DESCRIPTOR = "com.landicorp.pos.device.service.AidlPrint";
        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION, with printText first and
         * unregisterCallback last; the range check and the default branch in onTransact depend on
         * that order.
         */
        static final int TRANSACTION_printText = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_printQrcode = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_printImage = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_feedLine = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_open = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getPrinterStatus = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            // attachInterface lets queryLocalInterface find this object under DESCRIPTOR, so
            // callers in the same process skip parcelling.
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPrint asInterface(IBinder obj) {
            // A null binder gives null rather than a proxy.
            if (obj == null) {
                return null;
            }
            // In the same process the Stub itself is returned and calls are direct; otherwise a
            // Proxy wraps the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlPrint) {
                return (AidlPrint) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks for the descriptor and is answered without checking an
            // interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder's default handling.
            if (code < TRANSACTION_printText || code > TRANSACTION_unregisterCallback) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException if the token written by Proxy.call does not match
            // DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_printText:
                    // Java evaluates arguments left to right, so these reads follow the order in
                    // which Proxy.printText wrote nFormat, offset, alignStyle and the text.
                    printText(data.readInt(), data.readInt(), data.readInt(), data.readString());
                    break;
                case TRANSACTION_printQrcode:
                    printQrcode(data.readInt(), data.readInt(), data.readString());
                    break;
                case TRANSACTION_printImage: {
                    int align = data.readInt();
                    // A leading int of 1 means a parcelled Bitmap follows, and 0 means null,
                    // matching Proxy.printImage.
                    Bitmap bitmap = data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
                    printImage(align, bitmap);
                    break;
                }
                case TRANSACTION_feedLine:
                    feedLine(data.readInt());
                    break;
                case TRANSACTION_open: {
                    // open and getPrinterStatus return early after writing their result behind the
                    // no-exception marker, the order in which Proxy.call reads them.
                    int result = open();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_start:
                    start();
                    break;
                case TRANSACTION_close:
                    close();
                    break;
                case TRANSACTION_getPrinterStatus: {
                    int result = getPrinterStatus();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_registerCallback:
                    registerCallback(IPrintCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                // After the range check, only unregisterCallback's code can reach default.
                default:
                    unregisterCallback(IPrintCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
            }
            // Void calls still reply with the no-exception marker, because Proxy.call always runs
            // readException.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements AidlPrint {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Lets each proxy method add its arguments after the interface token that call writes.
             */
            private interface Writer {
                void write(Parcel data);
            }

            /**
             * Sends one synchronous transaction, since flags 0 waits for the reply. readException
             * rethrows a failure reported by the server. The int is read only when readInt is set;
             * otherwise 0 is returned. Both parcels are recycled in finally, even when transact or
             * readException throws.
             */
            private int call(int code, Writer writer, boolean readInt) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (writer != null) {
                        writer.write(data);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return readInt ? reply.readInt() : 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void printText(final int nFormat, final int offset, final int alignStyle, final String strText) throws RemoteException {
                call(TRANSACTION_printText, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeInt(nFormat);
                        data.writeInt(offset);
                        data.writeInt(alignStyle);
                        data.writeString(strText);
                    }
                }, false);
            }

            @Override
            public void printQrcode(final int align, final int size, final String content) throws RemoteException {
                call(TRANSACTION_printQrcode, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeInt(align);
                        data.writeInt(size);
                        data.writeString(content);
                    }
                }, false);
            }

            @Override
            public void printImage(final int align, final Bitmap bitmap) throws RemoteException {
                call(TRANSACTION_printImage, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeInt(align);
                        // The flag int tells Stub whether a Bitmap follows; a null bitmap sends
                        // only align and 0.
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
            public void feedLine(final int lineNum) throws RemoteException {
                call(TRANSACTION_feedLine, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeInt(lineNum);
                    }
                }, false);
            }

            @Override
            public int open() throws RemoteException {
                // Takes no arguments; the int comes back through the readInt path of call.
                return call(TRANSACTION_open, null, true);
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
            public int getPrinterStatus() throws RemoteException {
                return call(TRANSACTION_getPrinterStatus, null, true);
            }

            @Override
            public void registerCallback(final IPrintCallback cb) throws RemoteException {
                call(TRANSACTION_registerCallback, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        // A null callback is sent as a null binder, which the server side passes
                        // on to IPrintCallback.Stub.asInterface.
                        data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    }
                }, false);
            }

            @Override
            public void unregisterCallback(final IPrintCallback cb) throws RemoteException {
                call(TRANSACTION_unregisterCallback, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    }
                }, false);
            }
        }
    }
}
