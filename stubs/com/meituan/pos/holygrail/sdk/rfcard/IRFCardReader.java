// Stand-in for the POS device SDK's IRFCardReader (AIDL, contactless card reader): no calls are made on it; asInterface gives the local
// object, or an idle device for any other binder.
package com.meituan.pos.holygrail.sdk.rfcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRFCardReader extends IInterface {
    abstract class Stub extends Binder implements IRFCardReader {
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.rfcard.IRFCardReader";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRFCardReader asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRFCardReader) {
                return (IRFCardReader) local;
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
