package com.dianping.horai.utils.baidutts.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for voice files: copying, and sizes in megabytes.
 */
public class FileUtil {

    /**
     * Copies source to target, making the target's folder when needed and replacing the target.
     */
    public static void copyFile(String source, String target) throws IOException {
        File targetFile = new File(target);
        File parent = targetFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(targetFile);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Size of a file, or of all files under a folder, in megabytes; 0 for a null or missing path.
     */
    public static double getFileOrFilesSize(String path) {
        if (path == null) {
            return 0;
        }
        return getSize(new File(path)) / 1024.0 / 1024.0;
    }

    private static long getSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}
