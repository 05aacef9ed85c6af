// Stand-in for the Centerm POS printer service's AIDL printer. The stand-in printer is present and idle and keeps what it is sent in files/printer/centerm.txt under the app's files folder.
package com.meituan.device.printer;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public interface AidlPrint extends IInterface {
    int getPrinterStatus() throws RemoteException;

    int open() throws RemoteException;

    void start() throws RemoteException;

    void close() throws RemoteException;

    void printText(int offset, int fontType, int fontScale, String content) throws RemoteException;

    void printQrcode(int offset, int height, String content) throws RemoteException;

    void printImage(int offset, Bitmap image) throws RemoteException;

    void feedLine(int lineNumber) throws RemoteException;

    void registerCallback(IPrintCallback callback) throws RemoteException;

    void unregisterCallback(IPrintCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrint {
        static final String DESCRIPTOR = "com.meituan.device.printer.AidlPrint";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The printer behind the binder; the stand-in printer when the binder is not a local one. */
        public static AidlPrint asInterface(IBinder obj) {
            if (obj != null) {
                IInterface local = obj.queryLocalInterface(DESCRIPTOR);
                if (local instanceof AidlPrint) {
                    return (AidlPrint) local;
                }
            }
            return new FilePrinter();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** Stand-in printer: status 0 (ready); a job's text lines go to a file, and the callback hears 0 (done) at start(). */
    class FilePrinter extends Stub {
        private static final String TAG = "AidlPrint";
        private final StringBuilder job = new StringBuilder();
        private IPrintCallback callback;

        @Override
        public int getPrinterStatus() {
            return 0;
        }

        @Override
        public int open() {
            return 1;
        }

        @Override
        public void start() throws RemoteException {
            String text;
            synchronized (job) {
                text = job.toString();
                job.setLength(0);
            }
            append(text + "----\n");
            if (callback != null) {
                callback.onFinish(0);
            }
        }

        @Override
        public void close() {
        }

        @Override
        public void printText(int offset, int fontType, int fontScale, String content) {
            synchronized (job) {
                job.append(content).append('\n');
            }
        }

        @Override
        public void printQrcode(int offset, int height, String content) {
            synchronized (job) {
                job.append("[QR ").append(content).append("]\n");
            }
        }

        @Override
        public void printImage(int offset, Bitmap image) {
            synchronized (job) {
                job.append("[IMAGE ").append(image == null ? 0 : image.getWidth()).append('x')
                        .append(image == null ? 0 : image.getHeight()).append("]\n");
            }
        }

        @Override
        public void feedLine(int lineNumber) {
            synchronized (job) {
                for (int i = 0; i < lineNumber; i++) {
                    job.append('\n');
                }
            }
        }

        @Override
        public void registerCallback(IPrintCallback callback) {
            this.callback = callback;
        }

        @Override
        public void unregisterCallback(IPrintCallback callback) {
            this.callback = null;
        }

        private static void append(String text) {
            Application app = currentApplication();
            if (app == null) {
                Log.w(TAG, "no application to keep the print job: " + text);
                return;
            }
            File dir = new File(app.getFilesDir(), "printer");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                Log.w(TAG, "cannot create " + dir);
                return;
            }
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "centerm.txt"), true), StandardCharsets.UTF_8)) {
                writer.write(text);
            } catch (IOException e) {
                Log.w(TAG, "cannot keep print job", e);
            }
        }

        private static Application currentApplication() {
            try {
                return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
    }
}
