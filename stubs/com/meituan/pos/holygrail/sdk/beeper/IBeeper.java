// Stand-in for the POS device SDK's IBeeper (AIDL, beeper): no calls are made on it; asInterface gives the local
// object, or an idle device for any other binder.
package com.meituan.pos.holygrail.sdk.beeper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IBeeper extends IInterface {
    abstract class Stub extends Binder implements IBeeper {
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.beeper.IBeeper";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBeeper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBeeper) {
                return (IBeeper) local;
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
