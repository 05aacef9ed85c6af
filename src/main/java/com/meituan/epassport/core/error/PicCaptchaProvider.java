/*
 * Provides the picture-captcha checks used by the sign-in screens. isNeeded gives a builder whose
 * needed flag stays false, so callers take the no-captcha path; of only logs, and
 * onErrorPicCaptchaVerification passes the error on unchanged. CaptchaMessage and its builder
 * still carry token, event and callback between callers.
 */
package com.meituan.epassport.core.error;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.meituan.epassport.network.errorhanding.ServerException;

import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Picture captcha of the older sign-in screens. Stand-in: there is no captcha service here, so no
 * error is ever answered with a captcha; the server's error stands as it is.
 */
public class PicCaptchaProvider {

    private static final String TAG = "PicCaptchaProvider";

    public static CaptchaMessage.Builder isNeeded(ServerException e) {
        // A fresh builder: needed has no setter, so isNeeded() on it is always false.
        return new CaptchaMessage.Builder();
    }

    public static void of(FragmentManager fragmentManager, CaptchaMessage message) {
        Log.i(TAG, "no picture captcha service; nothing shown");
    }

    public static <T> Observable<T> onErrorPicCaptchaVerification(FragmentActivity activity, Throwable e,
                                                                 Map<String, String> params, Action1<?> callback) {
        // Re-emits the same error, so the subscriber's error path runs as if no captcha step
        // existed; params and callback are not used.
        return Observable.error(e);
    }

    public static final class CaptchaMessage {
        private final String token;
        private final int event;
        private final Func1<String, Void> function;

        /**
         * Copies the builder's values at build time; later builder changes do not reach a built
         * message.
         */
        private CaptchaMessage(Builder builder) {
            this.token = builder.token;
            this.event = builder.event;
            this.function = builder.function;
        }

        public String getToken() {
            return token;
        }

        public int getEvent() {
            return event;
        }

        public Func1<String, Void> getFunction() {
            return function;
        }

        public static final class Builder {
            /**
             * Never assigned in this class, so it stays false.
             */
            private boolean needed;
            private String token;
            private int event;
            private Func1<String, Void> function;

            public boolean isNeeded() {
                return needed;
            }

            public Builder token(String val) {
                token = val;
                return this;
            }

            public String getToken() {
                return token;
            }

            public Builder event(int val) {
                event = val;
                return this;
            }

            public Builder function(Func1<String, Void> val) {
                function = val;
                return this;
            }

            public CaptchaMessage build() {
                return new CaptchaMessage(this);
            }
        }
    }
}
