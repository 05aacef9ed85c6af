// Stand-in for the POS device SDK's IDecoder (AIDL, barcode decoder): no calls are made on it; asInterface gives the local
// object, or an idle device for any other binder.
package com.meituan.pos.holygrail.sdk.decoder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IDecoder extends IInterface {
    abstract class Stub extends Binder implements IDecoder {
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.decoder.IDecoder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDecoder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDecoder) {
                return (IDecoder) local;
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
