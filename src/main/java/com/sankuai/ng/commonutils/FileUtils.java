/*
 * File helpers that report failure by returning false, null or an empty list instead of throwing;
 * reading and writing use UTF-8 and close their streams through IOUtils.
 */
package com.sankuai.ng.commonutils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * True when dirPath is (now) a directory.
     */
    public static boolean createOrExistsDir(String dirPath) {
        if (StringUtils.isEmpty(dirPath)) {
            return false;
        }
        File dir = new File(dirPath);
        // A path that exists as a plain file returns false and is left in place; mkdirs also
        // creates missing parents.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            // A missing file counts as already deleted and returns true.
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored; if any child fails, the directory stays non-empty
                    // and the final delete returns false.
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * The files directly in dir that the filter accepts; empty when dir is not a directory.
     */
    public static List<File> listFilesInDirWithFilter(File dir, FileFilter filter) {
        List<File> list = new ArrayList<>();
        if (dir == null || !dir.isDirectory()) {
            return list;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // A null filter accepts every entry; subdirectories are listed but not searched.
                if (filter == null || filter.accept(file)) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    /**
     * The file's UTF-8 text, or null when it cannot be read.
     */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the length when the file is opened, so bytes added later
            // are not read.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            // Stops when the buffer is full or read returns -1; if the file shrank, off is less
            // than the buffer size.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            // Only the off bytes actually read are decoded, so a shrunken file gives no trailing
            // zero characters.
            return new String(data, 0, off, UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.close(in);
        }
    }

    public static boolean writeFile(String filePath, String content, boolean append) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        // An empty path returns false before any File is made.
        return writeFile(new File(filePath), content, append);
    }

    /**
     * Writes content as UTF-8, making the parent directories; append adds to the end.
     */
    public static boolean writeFile(File file, String content, boolean append) {
        if (file == null || content == null) {
            return false;
        }
        File parent = file.getParentFile();
        // The mkdirs result is not checked; if it fails, opening the stream throws and the method
        // returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // With append false the file is truncated first, so its old content is replaced.
            out = new FileOutputStream(file, append);
            out.write(content.getBytes(UTF8));
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.close(out);
        }
    }
}
