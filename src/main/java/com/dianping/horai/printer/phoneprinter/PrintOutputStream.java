/*
 * Wraps a raw output stream and paces large writes to the printer. It counts bytes written since
 * creation or the last checkForWait, stretches any single write above 4000 bytes to about one
 * second, and lets callers wait in proportion to the bytes sent before resetting the count.
 */
package com.dianping.horai.printer.phoneprinter;

import java.io.IOException;
import java.io.OutputStream;

public class PrintOutputStream {
    private OutputStream mOutPut;
    private int mMaxLen = 0;
    /**
     * One second in nanoseconds, the target minimum duration of a large write.
     */
    private static final long WRITE_TIME = 1000 * 1000 * 1000;

    public PrintOutputStream(OutputStream out) {
        mOutPut = out;
        mMaxLen = 0;
    }

    public void write(byte[] bytes) throws IOException {
        mMaxLen += bytes.length;
        Long start = System.nanoTime();
        mOutPut.write(bytes);
        Long end = System.nanoTime();
        // Example: a 10000-byte write that took 200 ms sleeps the remaining 800 ms; one that took
        // 960 ms has only 40 ms left, which is raised to 500 ms.
        if(bytes.length > 4*1000){
            long spendTime = (end - start);
            if(spendTime < WRITE_TIME){
                try {
                    long sleepTime = (WRITE_TIME - spendTime)/(1000*1000);
                    if(sleepTime <= 50) {
                        sleepTime = 500;
                    }
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void write(byte b) throws IOException {
        mMaxLen++;
        mOutPut.write(b);
    }

    public void checkForWait() {
        // Integer division by 4800 gives whole seconds: 24000 bytes wait 5000 ms, while 12000
        // bytes (2000 ms) are raised to the 3 s minimum.
        long len = (mMaxLen/4800) * 1000l;
        if(len < 3 * 1000l) {
            len = 3 * 1000l;
        }
        try {
            Thread.sleep(len);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mMaxLen = 0;
    }

    /**
     * Reports a flush error by returning false instead of throwing.
     */
    public boolean flush() {
        boolean ret = true;
        try {
            mOutPut.flush();
        } catch (IOException e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }
}
