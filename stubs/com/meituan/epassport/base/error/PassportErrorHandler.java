// Stand-in for the EPassport SDK's error translator: turns a server error or a network failure into an EpassportException with the message to show.
package com.meituan.epassport.base.error;

import android.content.Context;

import com.meituan.epassport.R;
import com.meituan.epassport.base.EpassportContextSingleton;
import com.meituan.epassport.base.network.errorhandling.ServerException;

import java.io.IOException;

public class PassportErrorHandler {
    private static final PassportErrorHandler INSTANCE = new PassportErrorHandler();

    public static PassportErrorHandler singleInstance() {
        return INSTANCE;
    }

    public EpassportException caughtException(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        if (throwable instanceof EpassportException) {
            return (EpassportException) throwable;
        }
        if (throwable instanceof ServerException) {
            return new EpassportException(((ServerException) throwable).getErrorMsg(), throwable);
        }
        if (throwable instanceof IOException) {
            return new EpassportException(text(R.string.epassport_network_unavailable_please_check, throwable.getMessage()), throwable);
        }
        return new EpassportException(text(R.string.epassport_unknown_error, throwable.getMessage()), throwable);
    }

    private static String text(int resId, String fallback) {
        Context context = EpassportContextSingleton.getInstance();
        return context == null ? fallback : context.getString(resId);
    }
}
