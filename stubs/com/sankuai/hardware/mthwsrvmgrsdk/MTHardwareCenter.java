// Stand-in for the Meituan hardware service SDK's MTHardwareCenter (built-in POS printer): the printer is
// present and idle, and every command sent is appended to files/printer/mthardware.prn in the app's files
// folder.
package com.sankuai.hardware.mthwsrvmgrsdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class MTHardwareCenter {
    private static final String TAG = "MTHardwareCenter";
    private static final MTHardwareCenter INSTANCE = new MTHardwareCenter();

    private volatile Context context;

    private MTHardwareCenter() {
    }

    public static MTHardwareCenter get() {
        return INSTANCE;
    }

    /** Connects to the hardware service; the stand-in's printer is always ready. */
    public void init(Context context, OnHSInitCallback callback) {
        this.context = context == null ? null : context.getApplicationContext();
        if (callback != null) {
            callback.OnHSInitResult(this.context != null);
        }
    }

    public boolean isPrinterSupported() {
        return context != null;
    }

    public boolean isPrinterConnected() {
        return context != null;
    }

    /** 0: ready. */
    public int getPrinterStatus() {
        return 0;
    }

    /** 0: 58 mm paper. */
    public int getPrinterPaperType() {
        return 0;
    }

    /** Appends the ESC/POS bytes to the printer file. */
    public synchronized void print(byte[] data, IPrintCallback callback) {
        if (context == null || data == null) {
            if (callback != null) {
                callback.onFailure(-1, context == null ? "hardware service not initialised" : "no data");
            }
            return;
        }
        File dir = new File(context.getFilesDir(), "printer");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Can't create " + dir);
            }
            try (FileOutputStream out = new FileOutputStream(new File(dir, "mthardware.prn"), true)) {
                out.write(data);
            }
        } catch (IOException e) {
            Log.w(TAG, "print failed", e);
            if (callback != null) {
                callback.onFailure(-2, e.getMessage());
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public interface OnHSInitCallback {
        void OnHSInitResult(boolean success);
    }
}
