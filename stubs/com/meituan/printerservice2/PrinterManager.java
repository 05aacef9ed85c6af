// Stand-in for the Meituan printer service's PrinterManager (AIDL): any binder that is not a local
// PrinterManager gets the service's printer, built into the vendor's own devices only (as the app's
// DeviceInfoFactory tells them apart by Build.MODEL, else Build.USER): there it is present and idle and
// appends every command sent to files/printer/printerservice2.prn in the app's files folder.
package com.meituan.printerservice2;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.meituan.pos.holygrail.sdkwrapper.DeviceInfoFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public interface PrinterManager extends IInterface {
    boolean isPrinterExist();

    String getPrinterSerialNo();

    String getBrandName();

    /** 0: ready. */
    int getPrinterStatus();

    void print(byte[] data, PrintCallback callback);

    abstract class Stub extends Binder implements PrinterManager {
        private static final String DESCRIPTOR = "com.meituan.printerservice2.PrinterManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PrinterManager asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PrinterManager) {
                return (PrinterManager) local;
            }
            return new FilePrinter();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The stand-in printer. */
    final class FilePrinter implements PrinterManager {
        @Override
        public boolean isPrinterExist() {
            return DeviceInfoFactory.getDeviceInfo().isMeituanDevice();
        }

        @Override
        public String getPrinterSerialNo() {
            return "standin-0001";
        }

        @Override
        public String getBrandName() {
            return "stand-in";
        }

        @Override
        public int getPrinterStatus() {
            return 0;
        }

        @Override
        public synchronized void print(byte[] data, PrintCallback callback) {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                File dir = new File(app.getFilesDir(), "printer");
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Can't create " + dir);
                }
                try (FileOutputStream out = new FileOutputStream(new File(dir, "printerservice2.prn"), true)) {
                    out.write(data);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onFailure(-1, String.valueOf(e.getMessage()));
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
