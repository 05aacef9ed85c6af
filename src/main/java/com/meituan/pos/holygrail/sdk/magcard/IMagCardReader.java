/*
 * Binder interface with no methods. For a null binder `asInterface` yields null. A binder whose
 * local interface under this descriptor is an `IMagCardReader` yields that object, and any other
 * binder yields a new empty `Stub`.
 */
package com.meituan.pos.holygrail.sdk.magcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the POS device service's magcard module; DeviceManager only wraps the binder.
 */
public interface IMagCardReader extends IInterface {
    abstract class Stub extends Binder implements IMagCardReader {
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.magcard.IMagCardReader";

        /**
         * Registering under the descriptor is what lets `queryLocalInterface` find this object
         * again.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMagCardReader asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMagCardReader) {
                return (IMagCardReader) local;
            }
            return new Stub() {
            };
        }

        @Override
        public IBinder asBinder() {
            // A stub is its own binder, so this returns the object itself.
            return this;
        }
    }
}
