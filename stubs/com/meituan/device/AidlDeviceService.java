// Stand-in for the Centerm POS device service's AIDL entry: hands out the printer. The stand-in device is present and idle; its printer is the stand-in file printer.
package com.meituan.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.meituan.device.printer.AidlPrint;

public interface AidlDeviceService extends IInterface {
    /** Binder of the device's printer. */
    IBinder getPrinter() throws RemoteException;

    abstract class Stub extends Binder implements AidlDeviceService {
        private static final String DESCRIPTOR = "com.meituan.device.AidlDeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The device behind the binder; the stand-in device when the binder is not a local one. */
        public static AidlDeviceService asInterface(IBinder obj) {
            if (obj != null) {
                IInterface local = obj.queryLocalInterface(DESCRIPTOR);
                if (local instanceof AidlDeviceService) {
                    return (AidlDeviceService) local;
                }
            }
            return new Stub() {
                private final AidlPrint.FilePrinter printer = new AidlPrint.FilePrinter();

                @Override
                public IBinder getPrinter() {
                    return printer;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
