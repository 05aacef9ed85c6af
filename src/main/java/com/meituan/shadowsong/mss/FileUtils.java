/*
 * Static helpers for upload metadata: a MIME type guessed from a file name, a file's MD5 digest
 * read in 8 KB chunks, and Base64 text of raw bytes. md5 and base64 chain together, since base64
 * passes a null digest straight through as null.
 */
package com.meituan.shadowsong.mss;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.security.MessageDigest;

public class FileUtils {

    public static String getContentType(String fileName) {
        // The type is looked up only from the file name's extension in the JVM's file name map,
        // and an unrecognised extension gives null.
        return URLConnection.getFileNameMap().getContentTypeFor(fileName);
    }

    public static byte[] md5(File targetFile) {
        // A null argument, a directory or a missing path gives null rather than an exception.
        if (targetFile == null || !targetFile.isFile() || !targetFile.exists()) {
            return null;
        }
        System.currentTimeMillis();
        FileInputStream fis = null;
        byte[] buffer = new byte[8192];
        int len;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(targetFile);
            while ((len = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return digest.digest();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // This line is reached only after an exception was caught, so any read or digest failure
        // also gives null.
        return null;
    }

    public static String base64(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.DEFAULT | Base64.NO_WRAP);
    }
}
