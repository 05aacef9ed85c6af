/*
 * Binder interface with no methods of its own. `asInterface` returns null for a null binder, and
 * the local object when the binder holds an `IEMV` under this descriptor. Otherwise it returns a
 * new empty `Stub`.
 */
package com.meituan.pos.holygrail.sdk.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the POS device service's emv module; DeviceManager only wraps the binder.
 */
public interface IEMV extends IInterface {
    abstract class Stub extends Binder implements IEMV {
        /**
         * `queryLocalInterface` only returns an owner attached under this exact string.
         */
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.emv.IEMV";

        public Stub() {
            // Attaching under the descriptor lets `asInterface` hand back this same object.
            attachInterface(this, DESCRIPTOR);
        }

        public static IEMV asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IEMV) {
                return (IEMV) local;
            }
            return new Stub() {
            };
        }

        @Override
        public IBinder asBinder() {
            // The stub serves as its own binder.
            return this;
        }
    }
}
