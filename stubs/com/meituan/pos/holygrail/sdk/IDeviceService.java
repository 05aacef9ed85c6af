// Stand-in for the POS device SDK's IDeviceService (AIDL): a binder that is not a local service gets a device that
// is present and idle: its printer keeps jobs under files/printer, the other parts are idle; the card readers,
// PIN pad and EMV kernel are not there (null).
package com.meituan.pos.holygrail.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.meituan.pos.holygrail.sdk.beeper.IBeeper;
import com.meituan.pos.holygrail.sdk.decoder.IDecoder;
import com.meituan.pos.holygrail.sdk.led.ILED;
import com.meituan.pos.holygrail.sdk.printer.IPrinter;
import com.meituan.pos.holygrail.sdk.rfcard.IRFCardReader;
import com.meituan.pos.holygrail.sdk.scanner.IScanner;
import com.meituan.pos.holygrail.sdk.serialport.ISerialPort;
import com.meituan.pos.holygrail.sdk.system.ISystemInfo;

public interface IDeviceService extends IInterface {
    IBinder getPrinter() throws RemoteException;

    IBinder getScanner() throws RemoteException;

    IBinder getDecoder() throws RemoteException;

    IBinder getPinPad(Bundle params) throws RemoteException;

    IBinder getMagCardReader() throws RemoteException;

    IBinder getICCardReader() throws RemoteException;

    IBinder getRFCardReader(Bundle params) throws RemoteException;

    IBinder getSerialPort(Bundle params) throws RemoteException;

    IBinder getLED(Bundle params) throws RemoteException;

    IBinder getBeeper() throws RemoteException;

    IBinder getSystemInfo() throws RemoteException;

    IBinder getEMV() throws RemoteException;

    /**
     * Unlike a Stub generated from AIDL, this class does not override onTransact, so calls that
     * come in through the binder are not dispatched to these methods.
     */
    abstract class Stub extends Binder implements IDeviceService {
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.IDeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDeviceService) {
                return (IDeviceService) local;
            }
            // A binder with no local IDeviceService gets a new LocalDevice in this stub, and the
            // binder itself is ignored. Generated AIDL code would instead wrap such a binder in a
            // proxy that forwards each call to it.
            return new LocalDevice();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The stand-in device. */
    class LocalDevice extends Stub {
        private static final String TAG = "HolyGrailDevice";
        private final IPrinter.FilePrinter printer = new IPrinter.FilePrinter();

        @Override
        public IBinder getPrinter() {
            return printer;
        }

        @Override
        public IBinder getScanner() {
            return new IScanner.Stub() {
            };
        }

        @Override
        public IBinder getDecoder() {
            return new IDecoder.Stub() {
            };
        }

        @Override
        public IBinder getPinPad(Bundle params) {
            return null;
        }

        @Override
        public IBinder getMagCardReader() {
            return null;
        }

        @Override
        public IBinder getICCardReader() {
            return null;
        }

        @Override
        public IBinder getRFCardReader(Bundle params) {
            return new IRFCardReader.Stub() {
            };
        }

        @Override
        public IBinder getSerialPort(Bundle params) {
            return new ISerialPort.Stub() {
            };
        }

        @Override
        public IBinder getLED(Bundle params) {
            return new ILED.Stub() {
                @Override
                public void turnOn(int ledId) {
                    Log.i(TAG, "LED " + ledId + " on");
                }

                @Override
                public void turnOff(int ledId) {
                    Log.i(TAG, "LED " + ledId + " off");
                }
            };
        }

        @Override
        public IBinder getBeeper() {
            return new IBeeper.Stub() {
            };
        }

        @Override
        public IBinder getSystemInfo() {
            return new ISystemInfo.Stub() {
            };
        }

        @Override
        public IBinder getEMV() {
            return null;
        }
    }
}
