// Stand-in for the POS device SDK's ISerialPort (AIDL, serial port): no calls are made on it; asInterface gives the local
// object, or an idle device for any other binder.
package com.meituan.pos.holygrail.sdk.serialport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISerialPort extends IInterface {
    abstract class Stub extends Binder implements ISerialPort {
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.serialport.ISerialPort";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISerialPort asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISerialPort) {
                return (ISerialPort) local;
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
