// Stand-in for the Landi EPT SDK's com.landicorp.android.eptapi.device.Printer: a built-in printer that is present,
// has paper and is idle. A Progress runs its steps on the main looper and then reports onFinish(0); what the steps
// print is appended to files/printer/landi.txt (getFilesDir() of the context given to DeviceService.login) so a run
// can read the ticket: text lines as sent, fed lines as new lines, QR codes and images as [..] marks.
package com.landicorp.android.eptapi.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.exception.ReqeustException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.QrCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Printer {
    private static final String TAG = "LandiPrinter";
    /** Status and finish code: printer ready / job printed. */
    public static final int ERROR_NONE = 0;

    private static final Printer INSTANCE = new Printer();

    private Format format = new Format();

    public static Printer getInstance() {
        return INSTANCE;
    }

    /**
     * This stub always returns ERROR_NONE, whereas the real printer reports the device's actual
     * state.
     */
    public int getStatus() throws RequestException {
        return ERROR_NONE;
    }

    /**
     * The format is only stored: nothing written to the file depends on it, while the real printer
     * prints text at the sizes and scales the format sets.
     */
    public void setFormat(Format format) {
        this.format = format;
    }

    /**
     * The offset is ignored and the text is appended unchanged, where the printer would print it
     * at that offset in the current format.
     */
    public void println(int offset, String text) throws IOException {
        append((text == null ? "" : text) + "\n");
    }

    public void feedLine(int lines) throws IOException {
        StringBuilder feed = new StringBuilder();
        for (int i = 0; i < lines; i++) {
            feed.append('\n');
        }
        append(feed.toString());
    }

    /**
     * QR codes and images are written as bracketed text marks, not printed. Offset, height, width
     * and the error-correction level take no effect beyond the mark.
     */
    public void printQrCode(int offset, QrCode qrCode, int height) throws IOException {
        append("[QR " + qrCode.getData() + "]\n");
    }

    public void printImage(int offset, int width, int height, byte[] data) throws IOException {
        append("[image " + width + "x" + height + "]\n");
    }

    public void printImage(int offset, String data) throws IOException {
        append("[image " + data + "]\n");
    }

    private void append(String text) throws IOException {
        Context context = DeviceService.getContext();
        if (context == null) {
            throw new IOException("device service not logged in");
        }
        File file = new File(context.getFilesDir(), "printer/landi.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file, true)) {
            stream.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One print command of a job. */
    public abstract static class Step {
        public abstract void doPrint(Printer printer) throws Exception;
    }

    /** A print job: doPrint and the added steps run in order when started; the outcome goes to onFinish or onCrash. */
    public abstract static class Progress extends Step {
        private final List<Step> steps = new ArrayList<>();

        public void addStep(Step step) {
            steps.add(step);
        }

        public abstract void onFinish(int code);

        public abstract void onCrash();

        /**
         * Steps are copied and cleared first, so steps added after start belong to the next start.
         * The job always ends with onFinish(ERROR_NONE) unless a step throws, whereas a real print
         * job can finish with a nonzero error code from the device.
         */
        public void start() throws ReqeustException {
            final List<Step> job = new ArrayList<>(steps);
            steps.clear();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Printer printer = getInstance();
                    try {
                        doPrint(printer);
                        for (Step step : job) {
                            step.doPrint(printer);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "print step failed", e);
                        onCrash();
                        return;
                    }
                    onFinish(ERROR_NONE);
                }
            });
        }
    }

    /** Character and picture sizes and scales. */
    public static class Format {
        public enum AscSize { DOT16x8, DOT24x12 }

        public enum AscScale { SC1x1, SC1x2, SC1x3, SC2x1, SC2x2, SC2x3, SC3x1, SC3x2, SC3x3 }

        public enum HzSize { DOT16x16, DOT24x24 }

        public enum HzScale { SC1x1, SC1x2, SC1x3, SC2x1, SC2x2, SC2x3, SC3x1, SC3x2, SC3x3 }

        public enum PicScale { SC1x1, SC2x2, SC3x3 }

        public static final AscSize ASC_DOT16x8 = AscSize.DOT16x8;
        public static final AscSize ASC_DOT24x12 = AscSize.DOT24x12;
        public static final AscScale ASC_SC1x1 = AscScale.SC1x1;
        public static final AscScale ASC_SC1x2 = AscScale.SC1x2;
        public static final AscScale ASC_SC1x3 = AscScale.SC1x3;
        public static final AscScale ASC_SC2x1 = AscScale.SC2x1;
        public static final AscScale ASC_SC2x2 = AscScale.SC2x2;
        public static final AscScale ASC_SC2x3 = AscScale.SC2x3;
        public static final AscScale ASC_SC3x1 = AscScale.SC3x1;
        public static final AscScale ASC_SC3x2 = AscScale.SC3x2;
        public static final AscScale ASC_SC3x3 = AscScale.SC3x3;
        public static final HzSize HZ_DOT16x16 = HzSize.DOT16x16;
        public static final HzSize HZ_DOT24x24 = HzSize.DOT24x24;
        public static final HzScale HZ_SC1x1 = HzScale.SC1x1;
        public static final HzScale HZ_SC1x2 = HzScale.SC1x2;
        public static final HzScale HZ_SC1x3 = HzScale.SC1x3;
        public static final HzScale HZ_SC2x1 = HzScale.SC2x1;
        public static final HzScale HZ_SC2x2 = HzScale.SC2x2;
        public static final HzScale HZ_SC2x3 = HzScale.SC2x3;
        public static final HzScale HZ_SC3x1 = HzScale.SC3x1;
        public static final HzScale HZ_SC3x2 = HzScale.SC3x2;
        public static final HzScale HZ_SC3x3 = HzScale.SC3x3;
        public static final PicScale PIC_SC1x1 = PicScale.SC1x1;
        public static final PicScale PIC_SC2x2 = PicScale.SC2x2;
        public static final PicScale PIC_SC3x3 = PicScale.SC3x3;

        private AscSize ascSize = AscSize.DOT24x12;
        private AscScale ascScale = AscScale.SC1x1;
        private HzSize hzSize = HzSize.DOT24x24;
        private HzScale hzScale = HzScale.SC1x1;
        private PicScale picScale = PicScale.SC1x1;
        private int xSpace;
        private int ySpace;

        public AscSize getAscSize() {
            return ascSize;
        }

        public void setAscSize(AscSize ascSize) {
            this.ascSize = ascSize;
        }

        public AscScale getAscScale() {
            return ascScale;
        }

        public void setAscScale(AscScale ascScale) {
            this.ascScale = ascScale;
        }

        public HzSize getHzSize() {
            return hzSize;
        }

        public void setHzSize(HzSize hzSize) {
            this.hzSize = hzSize;
        }

        public HzScale getHzScale() {
            return hzScale;
        }

        public void setHzScale(HzScale hzScale) {
            this.hzScale = hzScale;
        }

        public PicScale getPicScale() {
            return picScale;
        }

        public void setPicScale(PicScale picScale) {
            this.picScale = picScale;
        }

        public int getXSpace() {
            return xSpace;
        }

        public void setXSpace(int xSpace) {
            this.xSpace = xSpace;
        }

        public int getYSpace() {
            return ySpace;
        }

        public void setYSpace(int ySpace) {
            this.ySpace = ySpace;
        }
    }
}
