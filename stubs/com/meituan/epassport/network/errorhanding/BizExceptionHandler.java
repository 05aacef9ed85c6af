// Stand-in for the older EPassport SDK's conversion of a login failure into the EpassportException given to the app's login callback.
package com.meituan.epassport.network.errorhanding;

import com.meituan.epassport.EpassportException;

import java.io.IOException;

public class BizExceptionHandler {
    public static EpassportException handleException(Throwable throwable) {
        if (throwable instanceof EpassportException) {
            return (EpassportException) throwable;
        }
        if (throwable instanceof ServerException) {
            return new EpassportException(((ServerException) throwable).getErrorMsg(), throwable);
        }
        if (throwable instanceof IOException) {
            return new EpassportException("network unavailable", throwable);
        }
        return new EpassportException(throwable);
    }
}
