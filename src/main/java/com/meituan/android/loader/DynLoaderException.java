/*
 * Checked exception that pairs its message with a numeric error type, so callers can tell load,
 * download and SoLoader failures apart through getErrorType instead of parsing text.
 */
package com.meituan.android.loader;

import android.support.annotation.Nullable;

public class DynLoaderException extends Exception {
    public static final int ERROR_LOAD_FAIL = 3;
    public static final int ERROR_LOAD_FAIL_AFTER_INIT_DOWNLOAD = 2;
    public static final int ERROR_LOAD_FAIL_AFTER_TOGGLE_DOWNLOAD = 4;
    public static final int ERROR_NOT_AVAILABLE_AFTER_INIT_DOWNLOAD = 1;
    public static final int ERROR_SOLOADER_LOAD_FAIL = 6;
    public static final int ERROR_TOGGLE_DOWNLOAD_FAIL = 5;
    private String message;
    private int type;

    /**
     * Protected, so only this package or subclasses can create it; type is stored as given, and
     * nothing limits it to the ERROR_ constants.
     */
    protected DynLoaderException(String message, int type) {
        super(message);
        this.message = message;
        this.type = type;
    }

    @Override // java.lang.Throwable
    @Nullable
    public String getMessage() {
        return this.message;
    }

    public int getErrorType() {
        return this.type;
    }
}
