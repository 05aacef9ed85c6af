// Stand-in for the dynamic resource loader's cross-process lock: an exclusive lock on a file.
package com.meituan.met.mercury.load.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class DDDProcessLock {
    private final File file;
    private RandomAccessFile raf;
    private FileLock lock;

    private DDDProcessLock(File file) {
        this.file = file;
    }

    public static DDDProcessLock of(String path) {
        return new DDDProcessLock(new File(path));
    }

    /** Blocks until this process holds the lock. */
    public synchronized void lock() throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        raf = new RandomAccessFile(file, "rw");
        FileChannel channel = raf.getChannel();
        lock = channel.lock();
    }

    public synchronized void unlock() {
        try {
            if (lock != null) {
                lock.release();
            }
        } catch (IOException ignored) {
        } finally {
            lock = null;
        }
        try {
            if (raf != null) {
                raf.close();
            }
        } catch (IOException ignored) {
        } finally {
            raf = null;
        }
    }
}
