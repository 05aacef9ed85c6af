// Stand-in for the POS cashier print service's IPrint (AIDL): any binder that is not a local IPrint gets a
// printer that is present and idle and writes each job as text to files/printer/poscashier.txt in the
// app's files folder.
package com.sankuai.poscashier.print;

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

/**
 * Stub.asInterface returns a local IPrint when the binder holds one, else a FilePrinter. That
 * printer buffers text, QR, image and blank lines after open. start appends them as UTF-8 to
 * printer/poscashier.txt in the application's files folder, then gives every registered callback
 * 0, or -1 on failure.
 */
public interface IPrint extends IInterface {
    /** 0: ready. */
    int getPrinterStatus() throws RemoteException;

    /** 1 when the printer opened. */
    int open() throws RemoteException;

    /** Prints what was added since open. */
    void start() throws RemoteException;

    void close() throws RemoteException;

    void printText(int align, int fontScale, int lineWidth, String content) throws RemoteException;

    void printQrcode(int width, int height, String content) throws RemoteException;

    void printImage(int left, Bitmap bitmap) throws RemoteException;

    void feedLine(int lines) throws RemoteException;

    void registerCallback(IPrintCallback callback) throws RemoteException;

    void unregisterCallback(IPrintCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPrint {
        private static final String DESCRIPTOR = "com.sankuai.poscashier.print.IPrint";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrint asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPrint) {
                return (IPrint) local;
            }
            // Unlike AIDL-generated code, which returns null for a null binder and a forwarding
            // proxy for a remote one, both cases get a FilePrinter here.
            return new FilePrinter();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The stand-in printer: lines gathered between open and start, written out by start. */
    final class FilePrinter implements IPrint {
        private final List<String> lines = new ArrayList<>();
        private final List<IPrintCallback> callbacks = new ArrayList<>();

        @Override
        public int getPrinterStatus() {
            return 0;
        }

        @Override
        public synchronized int open() {
            lines.clear();
            return 1;
        }

        @Override
        public synchronized void start() throws RemoteException {
            int result = 0;
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                File dir = new File(app.getFilesDir(), "printer");
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Can't create " + dir);
                }
                try (Writer out = new OutputStreamWriter(
                        new FileOutputStream(new File(dir, "poscashier.txt"), true), Charset.forName("UTF-8"))) {
                    for (String line : lines) {
                        out.write(line);
                        out.write('\n');
                    }
                }
                lines.clear();
            } catch (Exception e) {
                result = -1;
            }
            for (IPrintCallback callback : new ArrayList<>(callbacks)) {
                callback.onFinish(result);
            }
        }

        @Override
        public void close() {
        }

        @Override
        public synchronized void printText(int align, int fontScale, int lineWidth, String content) {
            lines.add(content == null ? "" : content);
        }

        @Override
        public synchronized void printQrcode(int width, int height, String content) {
            lines.add("[QR " + content + "]");
        }

        @Override
        public synchronized void printImage(int left, Bitmap bitmap) {
            lines.add(bitmap == null ? "[image]" : "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
        }

        @Override
        public synchronized void feedLine(int count) {
            for (int i = 0; i < count; i++) {
                lines.add("");
            }
        }

        @Override
        public synchronized void registerCallback(IPrintCallback callback) {
            if (callback != null) {
                callbacks.add(callback);
            }
        }

        @Override
        public synchronized void unregisterCallback(IPrintCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
