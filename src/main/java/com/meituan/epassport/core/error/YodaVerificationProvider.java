/*
 * Decides whether a server error asks for a risk check and opens that check. isNeedYoda reads the
 * error's code and captcha token into a builder; the caller adds the callback, builds the
 * YodaMessage and passes it to of, which copies it into the base provider's message and opens the
 * check there.
 */
package com.meituan.epassport.core.error;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.epassport.base.constants.RiskCode;
import com.meituan.epassport.network.errorhanding.ServerException;

import rx.functions.Func2;

/**
 * Risk verification (Yoda) for the older sign-in screens: decides from a server error whether a
 * check is asked for, and opens it through the base provider.
 */
public class YodaVerificationProvider {

    public static void of(FragmentActivity activity, YodaMessage yodaMessage) throws Exception {
        // Copies the three fields one to one; any exception from the base provider reaches the
        // caller.
        com.meituan.epassport.base.YodaVerificationProvider.of(activity,
                new com.meituan.epassport.base.YodaVerificationProvider.YodaMessage.Builder()
                        .needYoda(yodaMessage.isNeedYoda())
                        .requestCode(yodaMessage.getRequestCode())
                        .fun2(yodaMessage.getFun2())
                        .build());
    }

    /** Only the risk codes can ask for a check, and only with a token to start it from. */
    public static YodaMessage.Builder isNeedYoda(ServerException e) {
        // A new builder starts with needYoda false, requestCode null and no callback.
        YodaMessage.Builder builder = new YodaMessage.Builder();
        switch (e.code) {
            case RiskCode.NEED_CAPTCHA_VERIFY:
            case RiskCode.VERIFY_EXPIRED:
            case RiskCode.NEED_SLIDER_VERIFY:
            case RiskCode.NEED_VERIFY:
                // A risk code without a captcha token leaves needYoda false and requestCode null,
                // since the check cannot start without the token.
                if (!TextUtils.isEmpty(e.getCaptchaToken())) {
                    builder.needYoda(true);
                    // The captcha token becomes the request code passed on to the check.
                    builder.requestCode(e.getCaptchaToken());
                }
                break;
            default:
                // Every other code sets needYoda to false, the same as the builder's starting
                // value.
                builder.needYoda(false);
        }
        return builder;
    }

    public static final class YodaMessage {

        private final boolean needYoda;
        private final Func2<String, String, Void> fun2;
        private final String requestCode;

        /**
         * Values are copied once; the built message has only getters and does not change.
         */
        private YodaMessage(final Builder builder) {
            this.needYoda = builder.needYoda;
            this.fun2 = builder.fun2;
            this.requestCode = builder.requestCode;
        }

        public boolean isNeedYoda() {
            return needYoda;
        }

        public Func2<String, String, Void> getFun2() {
            return fun2;
        }

        public String getRequestCode() {
            return requestCode;
        }

        public static final class Builder {
            private boolean needYoda;
            private Func2<String, String, Void> fun2;
            private String requestCode;

            public boolean isNeedYoda() {
                return needYoda;
            }

            /**
             * Never set by isNeedYoda; the caller supplies it and of passes it to the base
             * provider unchanged.
             */
            public Builder fun2(final Func2<String, String, Void> val) {
                fun2 = val;
                return this;
            }

            public Builder requestCode(final String val) {
                requestCode = val;
                return this;
            }

            public Builder needYoda(final boolean val) {
                needYoda = val;
                return this;
            }

            public YodaMessage build() {
                return new YodaMessage(this);
            }
        }
    }
}
