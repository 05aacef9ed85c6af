/*
 * Wraps an OutputStream and counts every byte written, so checkForWait can sleep for a time
 * proportional to the data sent since the last wait and then reset the count. flush reports an
 * IOException as false instead of throwing.
 */
package com.dianping.znct.holy.printer.core;

import java.io.IOException;
import java.io.OutputStream;

public class PrintOutputStream {
    private OutputStream mOutPut;
    private int mMaxLen = 0;

    public PrintOutputStream(OutputStream mOutPut) {
        this.mOutPut = mOutPut;
        this.mMaxLen = 0;
    }

    public void write(byte[] b) throws IOException {
        mMaxLen += b.length;
        mOutPut.write(b);
    }

    public void write(byte b) throws IOException {
        mMaxLen += 1;
        mOutPut.write(b);
    }

    public void checkForWait() {
        // Integer division: 12000 bytes gives 12000 / 4800 = 2, which is 2000 ms and is raised to
        // the 3000 ms minimum, while 20000 bytes gives 4000 ms.
        long mTimeout = mMaxLen / 4800 * 1000L;
        if (mTimeout < 3000L) mTimeout = 3000L;
        try {
            Thread.sleep(mTimeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mMaxLen = 0;
    }

    public boolean flush() {
        try {
            mOutPut.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }
}
