/*
 * Byte helpers for uploads: one drains an InputStream into a byte array, the other gzips a UTF-8
 * string. Both swallow IOExceptions and return null instead of throwing, so callers must handle a
 * null result.
 */
package com.dianping.bee.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

public class DataUtils {
    /**
     * 读取 InputStream ，并转化为 byte[]
     */
    public static byte[] getBytesByInputStream(InputStream inputStream) {
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream outputStream = new BufferedOutputStream(baos);
        int len = 0;
        byte[] buffer = new byte[1024];
        try {
            // Copies in 1024-byte chunks until read returns 0 or -1; for example, 2500 bytes take
            // reads of 1024, 1024 and 452.
            while ((len = bis.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            // Flushing is required because the BufferedOutputStream may still hold bytes not yet
            // written into baos.
            outputStream.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * UTF-8的String压缩成Gzip的byte[]
     */
    public static byte[] gzipContent(String content) {
        // Null or empty content returns null rather than an empty gzip stream.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream output = null;

        try {
            byte[] bytes = content.getBytes("UTF-8");

            output = new GZIPOutputStream(baos);
            output.write(bytes);
            output.flush();
            baos.close();
            // Closing the GZIPOutputStream writes the gzip trailer, and the array is read only
            // after that, so it is complete; closing baos has no effect.
            output.close();
            bytes = baos.toByteArray();

            return bytes;
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } finally {
            try {
                baos.close();
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {

            }
        }
        return null;
    }

}
