/*
 * Reports which ABI folder name to use for native libraries, arm64-v8a when the process is 64-bit
 * and armeabi otherwise, and exposes the device's primary ABI. is64Bit decides once per process
 * and caches the answer in is64, choosing its test by Android version.
 */
package com.meituan.android.soloader.utils;

import android.os.Build;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class DynUtils {


    /**
     * -1 means not yet computed; afterwards it holds 0 or 1.
     */
    private static int is64 = -1;

    private final static String CPU_ARM64_V8A = "arm64-v8a";
    private final static String CPU_ARMEABI = "armeabi";

    public static String getApkAbi() {
        return is64Bit() ? CPU_ARM64_V8A : CPU_ARMEABI;
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public static boolean is64Bit() {
        if (is64 >= 0) {
            return is64 == 1;
        }

        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                is64 = Process.is64Bit() ? 1 : 0;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop a primary ABI such as arm64-v8a contains 64, while armeabi-v7a does
                // not.
                is64 = Build.CPU_ABI.contains("64") ? 1 : 0;
            } else {
                is64 = containLib64() ? 1 : 0;
            }
        }
        return is64 == 1;
    }

    /**
     * Scans this process's memory map and decides by the first line that mentions a system library
     * directory: /system/lib64/ gives true, /system/lib/ gives false. A read error or no matching
     * line gives false.
     */
    private static boolean containLib64() {
        BufferedReader reader = null;
        try {
            File file = new File("/proc/" + Process.myPid() + "/maps");
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("/system/lib64/")) {
                    return true;
                }
                if (line.contains("/system/lib/")) {
                    return false;
                }
            }
        } catch (final Throwable t) {
            t.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        return false;
    }
}
