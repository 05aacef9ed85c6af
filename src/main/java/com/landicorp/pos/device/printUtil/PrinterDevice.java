/*
 * Drives a printer job through the eptapi Printer API and reports its result code to remote
 * IPrintCallback clients. A caller gets the shared instance with its callback list, then calls
 * open to create a fresh Format and Progress. setPrintFormat changes the shared Format at once,
 * while printText, feedLine, printQrcode, printImage and setImageFormat each add a step that runs
 * later. append and feed fill a separate unit list that the Progress prints before those steps.
 * start runs the job, and onFinish or onCrash broadcast the outcome. Step-adding calls and start
 * need open first, since mProgress is null before it and after close.
 */
package com.landicorp.pos.device.printUtil;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.ReqeustException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.QrCode;
import com.landicorp.pos.device.service.IPrintCallback;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public final class PrinterDevice {

    private static String tag = "PrinterDevice";

    /**
     * Created eagerly, so every getInstance call returns this same object.
     */
    private static PrinterDevice mInstance = new PrinterDevice();

    /**
     * Replaced on each getInstance call, so the latest caller's list receives all later results.
     */
    private RemoteCallbackList<IPrintCallback> mCallbacks;

    private Printer.Progress mProgress = null;
    private Printer.Format mFormat = null;

    /**
     * Scale last chosen by setPrintFormat, given to text units made by printText; it stays null
     * until a scale from 1 to 9 is set.
     */
    private PrintFormat prnFormat = null;

    /**
     * Units from append and feed; the Progress doPrint prints them and then empties the list.
     */
    private List<PrintUint> mLines = new ArrayList<PrintUint>();

    private PrinterDevice(){}

    /**
     * Besides returning the singleton, this swaps in the given callback list; a null list would
     * fail later in callBack.
     */
    public static PrinterDevice getInstance(
            RemoteCallbackList<IPrintCallback> callbacks) {
        mInstance.mCallbacks = callbacks;
        return mInstance;
    }

    private void callBack(int ret) {
        // Broadcast to all clients the new value.
        final int N = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < N; i++) {
                mCallbacks.getBroadcastItem(i).onFinish(ret);
            }
        } catch (RemoteException e) {
            Log.e(tag, "", e);
        }
        // finishBroadcast must pair with beginBroadcast, so it runs after the loop even when a
        // RemoteException was caught.
        mCallbacks.finishBroadcast();
    }

    public void open() {
        Log.d(tag, "*******printer open*******");
        // A fresh Format drops any settings made before an earlier open.
        mFormat = new Printer.Format();
        mProgress = new Printer.Progress() {
            public void doPrint(Printer printer) throws Exception {
                // Runs before the queued steps: prints the units built by append and feed, each text
                // in its own scale, then empties the list for the next job.
                try {
                    for (PrintUint line : mLines) {
                        if (line.getType() == PrintUint.FEED) {
                            printer.feedLine(line.getFeed());
                        } else if (line.getType() == PrintUint.TEXT) {
                            // Applies a new Format that has only the unit's scale set, not the
                            // shared mFormat.
                            setFormat(printer, line.getFormat());
                            printer.println(0, line.getText());
                        }
                    }
                } finally {
                    mLines.clear();
                }
            }

            public void onCrash() {
                Log.d(tag, "*******printer onCrash*******");
                // Crashes reach clients as code 247, the same code start sends when the request
                // fails.
                callBack(247);
            }

            public void onFinish(int code) {
                String status = "";
                // The code only picks a log label; clients receive the raw code unchanged.
                switch (code) {
                    case Printer.ERROR_NONE:
                        status = "\"success\"";
                        break;
                    case 225:
                        status = "\"lowvol\"";
                        break;
                    case 240:
                        status = "\"nopaper\"";
                        break;
                    case 242:
                        status = "\"harderror\"";
                        break;
                    case 243:
                        status = "\"overheat\"";
                        break;
                    default:
                        status = "\"error\"";
                        break;
                }
                Log.d(tag, "*******printer:(" + status + ")*******");
                callBack(code);
            }
        };
    }

    public void start() {
        try {
            Log.d(tag, "*******printer start*******");
            // Runs the queued steps. If the request fails clients get the crash code 247.
            mProgress.start();
        } catch (ReqeustException e) {
            e.printStackTrace();
            Log.d(tag, "*******printer start (\"error\");*******");
            callBack(247);
        }
    }

    public void close() {
        // mFormat and mLines are kept, but any later step-adding call or start needs a new open.
        mProgress = null;
    }

    public void setImageFormat(int scale) {
        // The scale is applied when the step runs; a value outside 1 to 3 leaves the picture scale
        // unchanged but still reapplies mFormat.
        mProgress.addStep(new Printer.Step() {
            public void doPrint(Printer printer) throws Exception {
                switch (scale) {
                    case 1:
                        mFormat.setPicScale(Printer.Format.PIC_SC1x1);
                        break;
                    case 2:
                        mFormat.setPicScale(Printer.Format.PIC_SC2x2);
                        break;
                    case 3:
                        mFormat.setPicScale(Printer.Format.PIC_SC3x3);
                        break;
                }
                printer.setFormat(mFormat);
            }
        });
    }

    public void setPrintFormat(int size, int scale) {

        // Runs immediately rather than as a step; size 1 picks 16-dot fonts, any other value
        // 24-dot fonts.
        if (size == 1) {
            mFormat.setAscSize(Printer.Format.ASC_DOT16x8);
            mFormat.setHzSize(Printer.Format.HZ_DOT16x16);
        } else {
            mFormat.setAscSize(Printer.Format.ASC_DOT24x12);
            mFormat.setHzSize(Printer.Format.HZ_DOT24x24);
        }
        // Scales 1 to 9 go row by row: width (n-1)/3+1 by height (n-1)%3+1, so 5 is 2x2 and 6 is
        // 2x3; other values leave the scale and prnFormat as they were.
        switch (scale) {
            case 1:
                mFormat.setAscScale(Printer.Format.ASC_SC1x1);
                mFormat.setHzScale(Printer.Format.HZ_SC1x1);
                prnFormat=PrintFormat.SCALE_1X1;
                break;
            case 2:
                mFormat.setAscScale(Printer.Format.ASC_SC1x2);
                mFormat.setHzScale(Printer.Format.HZ_SC1x2);
                prnFormat=PrintFormat.SCALE_1X2;
                break;
            case 3:
                mFormat.setAscScale(Printer.Format.ASC_SC1x3);
                mFormat.setHzScale(Printer.Format.HZ_SC1x3);
                prnFormat=PrintFormat.SCALE_1X3;
                break;
            case 4:
                mFormat.setAscScale(Printer.Format.ASC_SC2x1);
                mFormat.setHzScale(Printer.Format.HZ_SC2x1);
                prnFormat=PrintFormat.SCALE_2X1;
                break;
            case 5:
                mFormat.setAscScale(Printer.Format.ASC_SC2x2);
                mFormat.setHzScale(Printer.Format.HZ_SC2x2);
                prnFormat=PrintFormat.SCALE_2X2;
                break;
            case 6:
                mFormat.setAscScale(Printer.Format.ASC_SC2x3);
                mFormat.setHzScale(Printer.Format.HZ_SC2x3);
                prnFormat=PrintFormat.SCALE_2X3;
                break;
            case 7:
                mFormat.setAscScale(Printer.Format.ASC_SC3x1);
                mFormat.setHzScale(Printer.Format.HZ_SC3x1);
                prnFormat=PrintFormat.SCALE_3X1;
                break;
            case 8:
                mFormat.setAscScale(Printer.Format.ASC_SC3x2);
                mFormat.setHzScale(Printer.Format.HZ_SC3x2);
                prnFormat=PrintFormat.SCALE_3X2;
                break;
            case 9:
                mFormat.setAscScale(Printer.Format.ASC_SC3x3);
                mFormat.setHzScale(Printer.Format.HZ_SC3x3);
                prnFormat=PrintFormat.SCALE_3X3;
                break;
        }
    }

    public void feedLine(final int line) {
        // Resets mFormat and prnFormat to 24-dot 1x1 right away, so text queued after this call
        // also uses that format unless changed again.
        setPrintFormat(2, 1);
        mProgress.addStep(new Printer.Step() {
            public void doPrint(Printer printer) throws Exception {
                // Reads mFormat when the step runs, so format changes made between this call and
                // start apply here.
                printer.setFormat(mFormat);
                printer.feedLine(line);
            }
        });
    }

    /**
     * Reverses the setPrintFormat mapping and subtracts one, so SC2x3 gives 6-1=5; an unmatched
     * scale keeps 1 and gives 0.
     */
    private int getScaleId(Printer.Format.AscScale scale) {
        int id = 1;
        switch (scale) {
            case SC1x1:
                id = 1;
                break;
            case SC1x2:
                id = 2;
                break;
            case SC1x3:
                id = 3;
                break;
            case SC2x1:
                id = 4;
                break;
            case SC2x2:
                id = 5;
                break;
            case SC2x3:
                id = 6;
                break;
            case SC3x1:
                id = 7;
                break;
            case SC3x2:
                id = 8;
                break;
            case SC3x3:
                id = 9;
                break;
        }
        return id - 1;
    }

    /**
     * Copies each field into a new Format, so later edits to the shared mFormat cannot reach a
     * step already queued.
     */
    private Printer.Format cloneFormat(Printer.Format format) {
        Printer.Format nFormat = new Printer.Format();
        nFormat.setAscScale(format.getAscScale());
        nFormat.setAscSize(format.getAscSize());
        nFormat.setHzScale(format.getHzScale());
        nFormat.setHzSize(format.getHzSize());
        nFormat.setPicScale(format.getPicScale());
        nFormat.setXSpace(format.getXSpace());
        nFormat.setYSpace(format.getYSpace());
        return nFormat;
    }

    public void printText(final String content, final int offset) {
        final List<PrintUint> myLines = new ArrayList<PrintUint>();
        myLines.add(new TextUint(content, prnFormat));
        // Snapshot taken now, so setPrintFormat calls made after this but before start do not
        // change how this text prints.
        final Printer.Format format=cloneFormat(mFormat);
        mProgress.addStep(new Printer.Step() {
            public void doPrint(Printer printer) throws Exception {
                printer.setFormat(format);
                try {
                    for (PrintUint myLine : myLines) {
                        if (myLine.getType() == PrintUint.FEED) {
                            printer.feedLine(myLine.getFeed());
                        } else if (myLine.getType() == PrintUint.TEXT) {
                            //根据字体的宽度换行
                            List<String> lines = splitLine(offset,format.getAscSize() == Printer.Format.ASC_DOT16x8?1:2,
                                    getScaleId(format.getAscScale()), myLine.getText());
                            for (String nline : lines) {
                                // Every wrapped piece prints at the same offset that splitLine
                                // subtracted from the line width.
                                printer.println(offset, nline);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrown after logging so the Progress still sees the step fail.
                    throw e;
                } finally {
                    myLines.clear();
                }

            }
        });
    }

    public void printQrcode(final int offset, final int height, final String content) {
        mProgress.addStep(new Printer.Step() {
            public void doPrint(Printer printer) throws Exception {
                printer.printQrCode(offset, new QrCode(content, 3), height);
            }
        });
    }

    public void printImage(final int offset, final int width, final int height, final byte[] imgdata) {
        mProgress.addStep(new Printer.Step() {
            public void doPrint(Printer printer) throws Exception {
                // The step keeps a reference to imgdata, so changes to that array before the step
                // runs show in the print.
                printer.printImage(offset, width, height, imgdata);
            }
        });
    }

    public void printImage(final int offset, final int width, final int height, final String data) {
        final File file = new File(data);
        // The file must hold one bit per pixel, e.g. 384x100 needs 4800 bytes; a shorter file adds
        // no step and gives no error.
        if (file.length() < width * height / 8) {
            return;
        }
        mProgress.addStep(new Printer.Step() {
            public void doPrint(Printer printer) throws Exception {
                // The file is opened only when the step runs, though its length was checked when
                // the step was added.
                try (FileInputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[width * height / 8];
                    in.read(buf);
                    printer.printImage(offset, width, height, buf);
                }
            }
        });
    }

    public void printImage(final int offset, final String data) {
        mProgress.addStep(new Printer.Step() {
            public void doPrint(Printer printer) throws Exception {
                // The string goes to the printer unchanged when the step runs.
                printer.printImage(offset, data);
            }
        });
    }

    //作为一个打印单元编入打印串
    public PrinterDevice append(String text)
    {
        // Units added here print at 1x1 scale; returning this allows chained append and feed
        // calls.
        mLines.add(new TextUint(text));
        return this;
    }
    public PrinterDevice append(PrintFormat prnFormat,String text)
    {
        mLines.add(new TextUint(text,prnFormat));
        return this;
    }
    public PrinterDevice feed(int line)
    {
        mLines.add(new FeedUint(line));
        return this;
    }


    private void setFormat(Printer printer,PrintFormat format) throws Exception
    {
        // Local Format shadowing the field, so the shared mFormat stays untouched and only scales
        // are set; a null format throws from the switch.
        Printer.Format mFormat=new Printer.Format();
        switch (format) {
            case SCALE_1X1:
                mFormat.setAscScale(Printer.Format.ASC_SC1x1);
                mFormat.setHzScale(Printer.Format.HZ_SC1x1);
                printer.setFormat(mFormat);
                break;
            case SCALE_1X2:
                mFormat.setAscScale(Printer.Format.ASC_SC1x2);
                mFormat.setHzScale(Printer.Format.HZ_SC1x2);
                printer.setFormat(mFormat);
                break;
            case SCALE_1X3:
                mFormat.setAscScale(Printer.Format.ASC_SC1x3);
                mFormat.setHzScale(Printer.Format.HZ_SC1x3);
                printer.setFormat(mFormat);
                break;
            case SCALE_2X1:
                mFormat.setAscScale(Printer.Format.ASC_SC2x1);
                mFormat.setHzScale(Printer.Format.HZ_SC2x1);
                printer.setFormat(mFormat);
                break;
            case SCALE_2X2:
                mFormat.setAscScale(Printer.Format.ASC_SC2x2);
                mFormat.setHzScale(Printer.Format.HZ_SC2x2);
                printer.setFormat(mFormat);
                break;
            case SCALE_2X3:
                mFormat.setAscScale(Printer.Format.ASC_SC2x3);
                mFormat.setHzScale(Printer.Format.HZ_SC2x3);
                printer.setFormat(mFormat);
                break;
            case SCALE_3X1:
                mFormat.setAscScale(Printer.Format.ASC_SC3x1);
                mFormat.setHzScale(Printer.Format.HZ_SC3x1);
                printer.setFormat(mFormat);
                break;
            case SCALE_3X2:
                mFormat.setAscScale(Printer.Format.ASC_SC3x2);
                mFormat.setHzScale(Printer.Format.HZ_SC3x2);
                printer.setFormat(mFormat);
                break;
            case SCALE_3X3:
                mFormat.setAscScale(Printer.Format.ASC_SC3x3);
                mFormat.setHzScale(Printer.Format.HZ_SC3x3);
                printer.setFormat(mFormat);
                break;
        }
    }

    //根据字体的宽度换行
    private List<String> splitLine(int offset,int sizeScale, int ascScale,String line)
    {
        StringBuffer lineBuffer=new StringBuffer();
        List<String> lines=new ArrayList<String>();
        int maxCells =32;
        if(sizeScale==1)
        {
            maxCells=48;
            if(offset!=0) {
                // Removes the cells the offset covers, rounding up: offset 20 with 8-dot cells
                // takes 3, leaving 45.
                maxCells=maxCells-(offset/8+(offset%8!=0?1:0));
            }
        }
        else
        {
            maxCells=32;
            if(offset!=0) {
                // Same rounding with 12-dot cells: offset 20 takes 2 cells, leaving 30.
                maxCells=maxCells-(offset/12+(offset%12!=0?1:0));
            }
        }
        int usedCells=0;
        for (int index=0;index<line.length();index++)
        {

            int codePoint=line.codePointAt(index);
            // Carriage returns and line feeds are dropped rather than starting a new line.
            if(codePoint==13||codePoint==10)
            {
                continue;
            }
            // Code points under 256 take one cell and others two; ascScale/3+1 is the width
            // factor, so id 3 (2x1) makes a wide character take 4 cells, 8 to a 32-cell line.
            int cells=codePoint<256?1:2;
            cells*=(ascScale/3+1);

            // The character that would overflow starts the next line instead of being cut.
            if(usedCells+cells>maxCells)
            {
                lines.add(lineBuffer.toString());
                lineBuffer.delete(0,lineBuffer.length());
                usedCells=0;
            }
            usedCells+=cells;
            lineBuffer.append(line.charAt(index));
        }
        // The last buffer is always added, so an empty string yields one empty line.
        lines.add(lineBuffer.toString());
        return lines;
    }

    public int getPrinterStatus()
    {
        // Asks the Printer singleton directly, outside the Progress job, so it works without open.
        Printer printer = Printer.getInstance();
        int status=0;
        try {
            status=printer.getStatus();
        } catch (RequestException e)
        {
            e.printStackTrace();
        }
        // Stays 0 when the status request throws.
        return status;
    }
}
