package com.dianping.titans.service;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Passes a network stream through while keeping a copy of every byte read; on close the listener learns
 * whether the stream was read to its end, with the copy.
 */
final class SWInputStream extends FilterInputStream {
    private final ByteArrayOutputStream mCopy;
    private final OnCloseListener mListener;
    private final AtomicBoolean mClosed = new AtomicBoolean(false);
    private volatile boolean mCompleted;

    /**
     * @param copy where the bytes read are kept; null for a new buffer
     */
    SWInputStream(InputStream in, ByteArrayOutputStream copy, OnCloseListener listener) {
        super(in);
        mCopy = copy == null ? new ByteArrayOutputStream() : copy;
        mListener = listener;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b == -1) {
            mCompleted = true;
        } else {
            mCopy.write(b);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = super.read(buffer, offset, length);
        if (n == -1) {
            mCompleted = true;
        } else if (n > 0) {
            mCopy.write(buffer, offset, n);
        }
        return n;
    }

    /** Skipped bytes are read too, so the copy stays whole. */
    @Override
    public long skip(long n) throws IOException {
        byte[] buffer = new byte[8192];
        long skipped = 0;
        while (skipped < n) {
            int count = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
            if (count == -1) {
                break;
            }
            skipped += count;
        }
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public synchronized void mark(int readLimit) {
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new IOException("mark/reset not supported");
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            if (mClosed.compareAndSet(false, true) && mListener != null) {
                mListener.onClose(mCompleted, mCopy);
            }
        }
    }

    interface OnCloseListener {
        void onClose(boolean completed, ByteArrayOutputStream baos);
    }
}
