/*
 * Writes a file or a whole directory tree into one zip archive by recursing through add, which
 * names each entry by its path below the source's parent. zipFile opens the output stream once and
 * closes it in finally, while add opens and closes one input stream per file.
 */
package com.sankuai.ng.commonutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Zips one file (or a directory tree) into zipFile.
     */
    public static boolean zipFile(File srcFile, File zipFile) throws IOException {
        // A null argument or a missing source returns false before the zip file is created.
        if (srcFile == null || zipFile == null || !srcFile.exists()) {
            return false;
        }
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            add(zos, srcFile, "");
            return true;
        } finally {
            IOUtils.close(zos);
        }
    }

    private static void add(ZipOutputStream zos, File file, String prefix) throws IOException {
        String name = prefix + file.getName();
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // Directories get their own entry ending in "/", so an empty folder survives: a folder
            // "logs" holding "a.txt" gives "logs/" and "logs/a.txt".
            zos.putNextEntry(new ZipEntry(name + "/"));
            zos.closeEntry();
            // listFiles returns null when the directory cannot be listed, which leaves only the
            // directory entry.
            if (children != null) {
                for (File child : children) {
                    add(zos, child, name + "/");
                }
            }
            return;
        }
        InputStream in = new FileInputStream(file);
        try {
            zos.putNextEntry(new ZipEntry(name));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                zos.write(buffer, 0, n);
            }
            zos.closeEntry();
        } finally {
            IOUtils.close(in);
        }
    }
}
