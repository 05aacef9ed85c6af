// Stand-in for the WangPOS (weipass) SDK's cn.weipass.pos.sdk.impl.WeiposImpl: a device service that is present and
// idle. Its lattice printer collects a job until submitPrint, appends it to files/printer/wangpos.txt
// (context.getFilesDir()) so a run can read the ticket, then reports EVENT_OK (3) on the main looper.
package cn.weipass.pos.sdk.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import cn.weipass.pos.sdk.LatticePrinter;
import cn.weipass.pos.sdk.Weipos;

public final class WeiposImpl implements Weipos {
    private static final String TAG = "WeiposImpl";
    private static final WeiposImpl INSTANCE = new WeiposImpl();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public static Weipos as() {
        return INSTANCE;
    }

    /** The service answers asynchronously, as the SDK does: onInitOk comes on the main looper. */
    @Override
    public void init(Context context, final OnInitListener listener) {
        this.context = context.getApplicationContext();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitOk();
            }
        });
    }

    @Override
    public LatticePrinter openLatticePrinter() {
        if (context == null) {
            return null;
        }
        return new FileLatticePrinter(context, mainHandler);
    }

    private static final class FileLatticePrinter implements LatticePrinter {
        private static final int EVENT_OK = 3;
        private static final int EVENT_ERROR = 5;

        private final Context context;
        private final Handler mainHandler;
        private final StringBuilder job = new StringBuilder();
        private OnEventListener listener;

        FileLatticePrinter(Context context, Handler mainHandler) {
            this.context = context;
            this.mainHandler = mainHandler;
        }

        @Override
        public void setOnEventListener(OnEventListener listener) {
            this.listener = listener;
        }

        /**
         * The body is empty, so line spacing never reaches the written ticket, whereas the SDK's
         * printer spaces the lines it prints.
         */
        @Override
        public void setLineSpacing(float spacing) {
        }

        @Override
        public synchronized void printText(String text, FontFamily fontFamily, FontSize fontSize, FontStyle fontStyle) {
            job.append(text == null ? "" : text);
        }

        @Override
        public synchronized void printImage(byte[] image, Gravity gravity) {
            // Only a placeholder with the image's byte count is written, not the image.
            job.append("[image ").append(image == null ? 0 : image.length).append(" bytes]\n");
        }

        @Override
        public synchronized void feed(int lines) {
            for (int i = 0; i < lines; i++) {
                job.append('\n');
            }
        }

        @Override
        public synchronized void cutting() {
            job.append("[cut]\n");
        }

        @Override
        public void submitPrint() {
            String text;
            synchronized (this) {
                text = job.toString();
                job.setLength(0);
            }
            File file = new File(context.getFilesDir(), "printer/wangpos.txt");
            file.getParentFile().mkdirs();
            int event = EVENT_OK;
            String info = "";
            try (FileOutputStream stream = new FileOutputStream(file, true)) {
                stream.write(text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.e(TAG, "cannot write " + file, e);
                event = EVENT_ERROR;
                info = String.valueOf(e.getMessage());
            }
            final int what = event;
            final String message = info;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onEvent(what, message);
                    }
                }
            });
        }
    }
}
