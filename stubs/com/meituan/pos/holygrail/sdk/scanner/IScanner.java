// Stand-in for the POS device SDK's IScanner (AIDL, camera scanner): no calls are made on it; asInterface gives the local
// object, or an idle device for any other binder.
package com.meituan.pos.holygrail.sdk.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IScanner extends IInterface {
    abstract class Stub extends Binder implements IScanner {
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.scanner.IScanner";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScanner asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IScanner) {
                return (IScanner) local;
            }
            return new Stub() {
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
