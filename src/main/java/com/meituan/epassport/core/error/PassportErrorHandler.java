/*
 * Maps a request failure to an EpassportException for display. The checks run in a fixed order and
 * the first match decides, so a subclass is handled by the earliest matching branch.
 */
package com.meituan.epassport.core.error;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.network.errorhanding.ServerException;

import java.io.IOException;

/**
 * Turns what a request failed with into the EpassportException the screens show: the server's
 * message, a network hint or an unknown-error text.
 */
public class PassportErrorHandler {

    /**
     * Stateless, so one shared instance serves every caller.
     */
    private static final PassportErrorHandler INSTANCE = new PassportErrorHandler();

    public static PassportErrorHandler singleInstance() {
        return INSTANCE;
    }

    public EpassportException caughtException(Throwable throwable) {
        if (throwable == null) {
            // Null in, null out; callers must handle a null result.
            return null;
        }
        if (throwable instanceof EpassportException) {
            // Returned as it is, without wrapping.
            return (EpassportException) throwable;
        }
        // Two ServerException types from different packages both carry the server's message, and
        // the original is kept as the cause.
        if (throwable instanceof ServerException) {
            return new EpassportException(((ServerException) throwable).getErrorMsg(), throwable);
        }
        if (throwable instanceof com.meituan.epassport.base.network.errorhandling.ServerException) {
            return new EpassportException(((com.meituan.epassport.base.network.errorhandling.ServerException) throwable).getErrorMsg(), throwable);
        }
        if (throwable instanceof IOException) {
            // Any IOException gets the network hint; everything not matched above gets the
            // unknown-error text.
            return new EpassportException(StringUtils.getString(R.string.epassport_network_unavailable_please_check), throwable);
        }
        return new EpassportException(StringUtils.getString(R.string.epassport_unknown_error), throwable);
    }
}
