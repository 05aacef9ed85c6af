// Stand-in for the POS device SDK's IPrinter (AIDL): any binder that is not a local IPrinter gets a printer that
// is present and idle and appends each job as text to files/printer/holygrail.txt in the app's files folder.
package com.meituan.pos.holygrail.sdk.printer;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public interface IPrinter extends IInterface {
    /** 0: ready. */
    int getPrinterStatus() throws RemoteException;

    /** 0 when the printer opened. */
    int open() throws RemoteException;

    /** Prints what was added since open, then tells the callback. */
    void start(PrintCallback callback) throws RemoteException;

    void close() throws RemoteException;

    void addText(int offset, int fontType, int fontScale, String content) throws RemoteException;

    void addBarcode(int offset, int height, String content, int barcodeType, int position) throws RemoteException;

    void addQRCode(int offset, int height, String content) throws RemoteException;

    void addImage(int offset, Bitmap image) throws RemoteException;

    void addLineFeed(int lines) throws RemoteException;

    /**
     * Unlike a Stub generated from AIDL, this class does not override onTransact, so printer calls
     * made through the binder never reach these methods.
     */
    abstract class Stub extends Binder implements IPrinter {
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.printer.IPrinter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrinter asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPrinter) {
                return (IPrinter) local;
            }
            // A binder that is not a local IPrinter gets a new FilePrinter in this stub, and the
            // binder is ignored. Generated AIDL code would return a proxy that sends each call
            // over that binder. Each call here builds a separate FilePrinter, so lines added
            // through one object are not seen by another.
            return new FilePrinter();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The stand-in printer: lines gathered between open and start, written out by start. */
    class FilePrinter extends Stub {
        private final List<String> lines = new ArrayList<>();

        @Override
        public int getPrinterStatus() {
            return 0;
        }

        @Override
        public synchronized int open() {
            lines.clear();
            return 0;
        }

        @Override
        public void start(PrintCallback callback) throws RemoteException {
            int result = 0;
            synchronized (this) {
                try {
                    Application app = (Application) Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null);
                    File dir = new File(app.getFilesDir(), "printer");
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("Can't create " + dir);
                    }
                    try (Writer out = new OutputStreamWriter(
                            new FileOutputStream(new File(dir, "holygrail.txt"), true), Charset.forName("UTF-8"))) {
                        for (String line : lines) {
                            out.write(line);
                            out.write('\n');
                        }
                    }
                    lines.clear();
                } catch (Exception e) {
                    result = -1;
                }
            }
            if (callback != null) {
                callback.onFinish(result);
            }
        }

        @Override
        public void close() {
        }

        @Override
        public synchronized void addText(int offset, int fontType, int fontScale, String content) {
            lines.add(content == null ? "" : content);
        }

        @Override
        public synchronized void addBarcode(int offset, int height, String content, int barcodeType, int position) {
            lines.add("[barcode " + content + "]");
        }

        @Override
        public synchronized void addQRCode(int offset, int height, String content) {
            lines.add("[QR " + content + "]");
        }

        @Override
        public synchronized void addImage(int offset, Bitmap image) {
            lines.add(image == null ? "[image]" : "[image " + image.getWidth() + "x" + image.getHeight() + "]");
        }

        @Override
        public synchronized void addLineFeed(int count) {
            for (int i = 0; i < count; i++) {
                lines.add("");
            }
        }
    }
}
