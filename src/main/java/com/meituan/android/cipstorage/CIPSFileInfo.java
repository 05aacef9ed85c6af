package com.meituan.android.cipstorage;

import java.io.File;

/** What a scan learns about one file. */
final class CIPSFileInfo {
    private final long lastModifiedMillis;
    private final long size;

    CIPSFileInfo(File file) {
        lastModifiedMillis = file.lastModified();
        size = file.length();
    }

    /** Last modification time in seconds. */
    long lastTime() {
        return lastModifiedMillis / 1000;
    }

    long size() {
        return size;
    }
}
