package com.dianping.horai.base.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File sizes and copies for voice and media files.
 */
public class FileUtil {

    /** getFileOrFilesSize in bytes. */
    public static final int SIZETYPE_B = 1;
    /** getFileOrFilesSize in kilobytes. */
    public static final int SIZETYPE_KB = 2;
    /** getFileOrFilesSize in megabytes. */
    public static final int SIZETYPE_MB = 3;

    /**
     * The size of a file, or of everything under a folder, in megabytes.
     */
    public static double getFileOrFilesSize(String filePath) {
        return getFileOrFilesSize(filePath, SIZETYPE_MB);
    }

    public static double getFileOrFilesSize(String filePath, int sizeType) {
        if (filePath == null) {
            return 0;
        }
        long bytes = getSize(new File(filePath));
        switch (sizeType) {
            case SIZETYPE_KB:
                return bytes / 1024.0;
            case SIZETYPE_MB:
                return bytes / 1048576.0;
            default:
                return bytes;
        }
    }

    /**
     * The size of a file or folder as text, such as "1.50MB"; "0B" when there is none.
     */
    public static String getFileSizeStr(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return FormetFileSize(0);
        }
        return FormetFileSize(getSize(new File(filePath)));
    }

    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size <= 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1073741824) {
            return df.format(size / 1048576.0) + "MB";
        }
        return df.format(size / 1073741824.0) + "GB";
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

    /**
     * Copies a file to target, making target's folder as needed.
     */
    public static void copyFile(String source, String target) throws IOException {
        File targetFile = new File(target);
        File parent = targetFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(source);
        try {
            copy(in, targetFile);
        } finally {
            in.close();
        }
    }

    /**
     * Copies an asset to target; an existing target is kept unless isCover.
     */
    public static void copyFromAssets(AssetManager assets, String source, String target, boolean isCover) throws IOException {
        File targetFile = new File(target);
        if (!isCover && targetFile.exists()) {
            return;
        }
        File parent = targetFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = assets.open(source);
        try {
            copy(in, targetFile);
        } finally {
            in.close();
        }
    }

    static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Makes the app's temporary download folder; its path, or "" when it can't be made.
     */
    public static String createTmpDir(Context context) {
        File dir = new File(context.getFilesDir(), "tmp");
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath();
    }

    public static boolean deleteFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        return file.isFile() && file.delete();
    }
}
