/*
 * Method-less binder interface. `asInterface` maps a null binder to null. A binder holding an
 * `IPinPad` under this descriptor maps to that local object, and anything else maps to a new empty
 * `Stub`.
 */
package com.meituan.pos.holygrail.sdk.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the POS device service's pinpad module; DeviceManager only wraps the binder.
 */
public interface IPinPad extends IInterface {
    abstract class Stub extends Binder implements IPinPad {
        /**
         * `asInterface` finds a local owner only when attached under this exact string.
         */
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.pinpad.IPinPad";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPinPad asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPinPad) {
                return (IPinPad) local;
            }
            return new Stub() {
            };
        }

        @Override
        public IBinder asBinder() {
            // The stub acts as its own binder.
            return this;
        }
    }
}
