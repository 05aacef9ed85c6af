package com.meituan.android.bsdiff;

import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Applies a bsdiff patch to a file. The patcher is a native library that this build does not carry, so a
 * patch can't be applied: callers get an IOException and keep the old file.
 */
public final class BSPatchUtil {
    private BSPatchUtil() {
    }

    public static void bspatch(File oldFile, File newFile, File patchFile) throws IOException {
        Log.w("BSPatchUtil", "no native patcher for " + (patchFile == null ? null : patchFile.getName()));
        throw new IOException("bspatch: no native patcher in this build");
    }
}
