package com.meituan.android.cipstorage;

import android.content.Context;

import java.io.File;

final class CIPUtil {
    private CIPUtil() {
    }

    /** The storage's cache folder, inside the app's internal or external cache dir; "" without a context. */
    static String cacheRootPath(boolean external) {
        Context context = CIPStorageContext.context;
        if (context == null) {
            return "";
        }
        File base = external ? context.getExternalCacheDir() : context.getCacheDir();
        if (base == null) {
            return "";
        }
        return new File(base, CIPConstant.ROOT_DIR_COMMONSTORAGE).getAbsolutePath();
    }
}
