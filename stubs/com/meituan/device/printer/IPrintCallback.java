// Stand-in for the Centerm POS printer service's AIDL print-finished callback.
package com.meituan.device.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrintCallback extends IInterface {
    void onFinish(int resultCode) throws RemoteException;

    abstract class Stub extends Binder implements IPrintCallback {
        private static final String DESCRIPTOR = "com.meituan.device.printer.IPrintCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrintCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPrintCallback ? (IPrintCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
