// Stand-in for the Meituan printer service's PrintCallback (AIDL): the result of one print command.
package com.meituan.printerservice2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface PrintCallback extends IInterface {
    void onSuccess();

    void onFailure(int errorCode, String errorString);

    abstract class Stub extends Binder implements PrintCallback {
        private static final String DESCRIPTOR = "com.meituan.printerservice2.PrintCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
