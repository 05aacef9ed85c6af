/*
 * Binder IPC interface for switching LEDs on and off by integer id. Stub is the service side: it
 * attaches itself under DESCRIPTOR, and onTransact sends each incoming transaction code to turnOn
 * or turnOff. asInterface gives a caller one of two objects. If the binder lives in the same
 * process, it returns the local Stub. Otherwise it returns a Proxy, which writes each call into a
 * Parcel and sends it through transact. Proxy and Stub must agree on the transaction codes, and
 * both must put the interface token before the id.
 */
package com.meituan.pos.holygrail.sdk.led;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * LED服务
 */
public interface ILED extends IInterface {
    void turnOn(int ledId) throws RemoteException;

    void turnOff(int ledId) throws RemoteException;

    public abstract class Stub extends Binder implements ILED {
        /**
         * Proxy writes this token and onTransact enforces it, so changing it on one side alone
         * makes every call fail the interface check.
         */
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.led.ILED";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, so reordering them breaks compatibility
         * between a Proxy and a Stub built separately.
         */
        static final int TRANSACTION_turnOn = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_turnOff = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ILED asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface returns non-null only for a binder in this process, and the call
            // then skips parceling entirely.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ILED) {
                return (ILED) iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_turnOn:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the fields in the same order Proxy wrote them after the token.
                    int ledId = data.readInt();
                    this.turnOn(ledId);
                    // Writes the no-exception header that Proxy's readException expects in the
                    // reply.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_turnOff:
                    data.enforceInterface(DESCRIPTOR);
                    int offLedId = data.readInt();
                    this.turnOff(offLedId);
                    reply.writeNoException();
                    return true;
                default:
                    // Codes that match no case fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ILED {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void turnOn(int ledId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(ledId);
                    this.mRemote.transact(TRANSACTION_turnOn, data, reply, 0);
                    // Rethrows any exception the service side recorded in the reply.
                    reply.readException();
                } finally {
                    // Both parcels come from a pool and are handed back in finally, even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void turnOff(int ledId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(ledId);
                    this.mRemote.transact(TRANSACTION_turnOff, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
