// Stand-in for the POS cashier print service's IPrintCallback (AIDL): told when a print job ends.
package com.sankuai.poscashier.print;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrintCallback extends IInterface {
    /** @param result 0 when the job printed. */
    void onFinish(int result) throws RemoteException;

    abstract class Stub extends Binder implements IPrintCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
