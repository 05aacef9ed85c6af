// Stand-in for the Sunmi printer SDK's com.sunmi.peripheral.printer.InnerPrinterManager: binds to a built-in printer
// that is present and idle. What it is sent is appended to files/printer/sunmi.txt (context.getFilesDir()) so a run
// can read the ticket: text as sent, line feeds as new lines, QR codes, bitmaps and raw ESC/POS bytes as [..] marks.
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class InnerPrinterManager {
    private static final String TAG = "InnerPrinterManager";
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    /** Binds asynchronously, as the SDK does: onConnected comes on the main looper. */
    public boolean bindService(Context context, final InnerPrinterCallback callback) {
        final FilePrinter printer = new FilePrinter(context.getApplicationContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.connected(printer);
            }
        });
        return true;
    }

    private static final class FilePrinter implements SunmiPrinterService {
        /** 1: the printer works normally. */
        private static final int STATE_NORMAL = 1;

        private final Context context;
        private StringBuilder buffer;

        FilePrinter(Context context) {
            this.context = context;
        }

        private synchronized void out(String text) throws RemoteException {
            if (buffer != null) {
                buffer.append(text);
                return;
            }
            write(text);
        }

        private void write(String text) throws RemoteException {
            File file = new File(context.getFilesDir(), "printer/sunmi.txt");
            file.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(file, true)) {
                stream.write(text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.e(TAG, "cannot write " + file, e);
                throw new RemoteException("printer output failed: " + e.getMessage());
            }
        }

        private static void done(ICallback callback) throws RemoteException {
            if (callback != null) {
                callback.onRunResult(true);
            }
        }

        @Override
        public void printerInit(ICallback callback) throws RemoteException {
            done(callback);
        }

        @Override
        public void setAlignment(int alignment, ICallback callback) throws RemoteException {
            // The alignment is ignored, whereas the SDK applies it to the text printed after it.
            done(callback);
        }

        @Override
        public void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
            StringBuilder hex = new StringBuilder("[raw");
            for (byte b : data) {
                hex.append(String.format(" %02X", b & 0xFF));
            }
            out(hex.append(']').toString());
            done(callback);
        }

        @Override
        public void printTextWithFont(String text, String typeface, float fontSize, ICallback callback)
                throws RemoteException {
            // The typeface and font size are dropped, whereas the SDK renders the text with them.
            out(text == null ? "" : text);
            done(callback);
        }

        @Override
        public void lineWrap(int n, ICallback callback) throws RemoteException {
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i < n; i++) {
                lines.append('\n');
            }
            out(lines.toString());
            done(callback);
        }

        @Override
        public void printQRCode(String data, int moduleSize, int errorLevel, ICallback callback)
                throws RemoteException {
            out("[QR " + data + "]\n");
            done(callback);
        }

        @Override
        public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
            out("[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]\n");
            done(callback);
        }

        @Override
        public synchronized void enterPrinterBuffer(boolean clean) {
            if (buffer == null || clean) {
                buffer = new StringBuilder();
            }
        }

        @Override
        public void commitPrinterBufferWithCallback(ICallback callback) throws RemoteException {
            String text;
            synchronized (this) {
                text = buffer == null ? "" : buffer.toString();
                buffer = null;
            }
            write(text);
            if (callback != null) {
                callback.onRunResult(true);
                callback.onPrintResult(0, "Transaction print successful!");
            }
        }

        @Override
        public int updatePrinterState() {
            // This always reports normal, unlike the SDK, which reports the printer's actual
            // state, such as out of paper.
            return STATE_NORMAL;
        }
    }
}
