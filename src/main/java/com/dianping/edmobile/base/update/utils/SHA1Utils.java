/*
 * Checks a file against an expected SHA-1 by streaming it through MessageDigest and comparing the
 * resulting hex string with the given value. Every failure, including a missing file, is reported
 * as false.
 */
package com.dianping.edmobile.base.update.utils;

import android.util.Log;

import com.dianping.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * class used to verify sha-1 of file
 *
 */
public class SHA1Utils {

    private static final String TAG = "SHA1Utils";

    public static boolean testSHA1(File file, String sha1) {
        // A null or empty expected value can never match, so the file is not read at all.
        if (sha1 == null || sha1.length() == 0) {
            return false;
        }

        boolean result = false;
        String realSHA1 = "";
        MessageDigest md = null;
        FileInputStream fis = null;

        try {
            md = MessageDigest.getInstance("sha-1");
            md.reset();
            fis = new FileInputStream(file);

            byte[] buffer = new byte[4096];
            int numRead = 0;
            // Reads 4096 bytes at a time so large files need no full buffer; a 10000-byte file is
            // fed as 4096, 4096 and 1808 bytes.
            while ((numRead = fis.read(buffer, 0, buffer.length)) != -1) {
                md.update(buffer, 0, numRead);
            }

            realSHA1 = StringUtil.byteArrayToHexString(md.digest());

            result = sha1.equals(realSHA1);
            if(!result){
                Log.w(TAG,"fail to match sha-1:"+sha1+"with file's sha-1:"+realSHA1);
            }
        } catch (Exception e) {
            Log.e(TAG, "fail to verify file " + file.getAbsolutePath(), e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                   ioe.printStackTrace();
                }
            }
        }

        return result;
    }
}
