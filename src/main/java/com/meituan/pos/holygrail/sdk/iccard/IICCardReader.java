/*
 * Binder interface that declares no methods. `asInterface` gives null for a null binder, and the
 * binder's own local object when it is an `IICCardReader` attached under this descriptor.
 * Otherwise it gives a fresh empty `Stub`.
 */
package com.meituan.pos.holygrail.sdk.iccard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the POS device service's iccard module; DeviceManager only wraps the binder.
 */
public interface IICCardReader extends IInterface {
    abstract class Stub extends Binder implements IICCardReader {
        /**
         * Lookup in `asInterface` matches this string exactly, so it must equal the one attached
         * in the constructor.
         */
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.iccard.IICCardReader";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IICCardReader asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IICCardReader) {
                return (IICCardReader) local;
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
