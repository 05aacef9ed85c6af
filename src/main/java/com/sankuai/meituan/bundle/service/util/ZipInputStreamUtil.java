/*
 * Extracts ZIP data into a single target file and reports success as a boolean instead of
 * throwing. The File and InputStream overloads wrap their source in a ZipInputStream. They then
 * delegate to the ZipInputStream overload, which copies the entries and closes the stream. The
 * counting overload repeats the File form until one pass succeeds.
 */
package com.sankuai.meituan.bundle.service.util;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipInputStreamUtil {

    /**
     * Returns false without any attempt when tryCount is zero or negative. With tryCount 3 and
     * failures on the first two passes, the result of the third pass is returned.
     */
    public static boolean unzip(File zipFile, File targetFile, int tryCount) {
        boolean result = false;
        for (int i = 0; i < tryCount; i++) {
            result = unzip(zipFile, targetFile);
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * The catch turns a missing or unreadable zipFile into false.
     */
    public static boolean unzip(File zipFile, File targetFile) {
        try {
            return unzip(new ZipInputStream(new FileInputStream(zipFile)), targetFile);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean unzip(InputStream zipStream, File targetFile) {
        return unzip(new ZipInputStream(zipStream), targetFile);
    }

    public static boolean unzip(ZipInputStream zipInputStream, File targetFile) {
        if (zipInputStream == null || targetFile == null) {
            return false;
        }
        BufferedOutputStream bos = null;
        ZipEntry entry = null;
        try {
            // Each file entry is written to the same targetFile, deleting any earlier copy first.
            // After the loop the file holds the bytes of the last file entry read.
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // skip entries with empty, absolute or parent-relative names
                if (TextUtils.isEmpty(entry.getName()) || entry.getName().contains("../") || entry.getName().startsWith("/")) {
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!targetFile.exists()) {
                        targetFile.mkdirs();
                    }
                    continue;
                }
                if (targetFile.getParentFile() != null && !targetFile.getParentFile().exists()) {
                    targetFile.getParentFile().mkdirs();
                }
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                targetFile.createNewFile();
                bos = new BufferedOutputStream(new FileOutputStream(targetFile));
                byte[] buffer = new byte[4096];
                int count;
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // this loop copies exactly one entry.
                while ((count = zipInputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, count);
                }
                bos.flush();
                bos.close();
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached even when the archive had no entries or only skipped ones.
        return true;
    }
}
