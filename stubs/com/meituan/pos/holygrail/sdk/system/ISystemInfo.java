// Stand-in for the POS device SDK's ISystemInfo (AIDL, system info): no calls are made on it; asInterface gives the local
// object, or an idle device for any other binder.
package com.meituan.pos.holygrail.sdk.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISystemInfo extends IInterface {
    abstract class Stub extends Binder implements ISystemInfo {
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.system.ISystemInfo";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISystemInfo asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISystemInfo) {
                return (ISystemInfo) local;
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
