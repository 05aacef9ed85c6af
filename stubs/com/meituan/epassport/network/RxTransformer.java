// Stand-in for the older EPassport SDK's response filters: turn an unsuccessful API envelope into a ServerException, and screen logged-in accounts for a forced password change.
package com.meituan.epassport.network;

import android.util.Log;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.core.error.PassportErrorHandler;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.ToastUtil;

import rx.Observable;
import rx.functions.Action1;

public class RxTransformer {
    private static final String TAG = "RxTransformer";

    /** Passes successful envelopes on; an unsuccessful one becomes a ServerException error. */
    public static <T> Observable.Transformer<BizApiResponse<T>, BizApiResponse<T>> handleResumeResult() {
        return observable -> observable.flatMap(response -> {
            if (response != null && response.isSuccess()) {
                return Observable.just(response);
            }
            return Observable.error(toServerException(response));
        });
    }

    /** Like handleResumeResult, handing on the payload itself. */
    public static <T> Observable.Transformer<BizApiResponse<T>, T> handleResult() {
        return observable -> observable.flatMap(response -> {
            if (response != null && response.isSuccess()) {
                return Observable.just(response.getData());
            }
            return Observable.error(toServerException(response));
        });
    }

    /** The server's error, with the masked phone it named (an SMS confirmation of a sign-in sends one). */
    private static ServerException toServerException(BizApiResponse<?> response) {
        if (response == null) {
            return new ServerException(-1, null);
        }
        ServerException exception = new ServerException(response.getErrorCode(), response.getErrorMsg());
        if (response.getData() instanceof User) {
            exception.setMaskMobile(((User) response.getData()).getMaskMobile());
        }
        return exception;
    }

    /**
     * True when the account may go on; false when it must change its weak password first (the
     * change-password screen then continues with the callback).
     */
    public static boolean filterWeakPassword(Object view, BizApiResponse<User> response, Action1<User> callback) {
        return response == null || response.getData() == null || !response.getData().isWeakPassword();
    }

    /** True when the account may go on; the account server flags no sensitive words here. */
    public static boolean filterSensitiveWords(Object view, BizApiResponse<User> response, Action1<User> callback) {
        return true;
    }

    public static boolean mobileFilterWeakPassword(Object view, BizApiResponse<User> response, Action1<User> callback) {
        return filterWeakPassword(view, response, callback);
    }

    public static boolean mobileFilterSensitiveWords(Object view, BizApiResponse<User> response, Action1<User> callback) {
        return filterSensitiveWords(view, response, callback);
    }

    /** Logs an error that may mean the account is locked or abnormal, and shows its message on the view's screen. */
    public static void accountAbnormalityHandle(Object view, Throwable throwable, int scene) {
        Log.w(TAG, "account request failed, scene " + scene, throwable);
        EpassportException exception = PassportErrorHandler.singleInstance().caughtException(throwable);
        if (view instanceof IView && ((IView) view).getFragmentActivity() != null && exception != null) {
            ToastUtil.show(((IView) view).getFragmentActivity(), exception.getShowMessage());
        }
    }
}
