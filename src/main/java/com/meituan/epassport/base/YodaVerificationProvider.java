/*
 * Helpers around the Yoda verification SDK. isNeedYoda inspects a ServerException and fills a
 * YodaMessage.Builder with whether verification is needed and which code to start it with. The
 * caller adds a Func2 and builds the message, and of launches the confirm flow with that message.
 * Only a successful response reaches the message's fun2; cancel and error do nothing. setYodaEnv
 * separately registers which network environment the SDK uses.
 */
package com.meituan.epassport.base;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.plugins.NetEnvHook;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.epassport.base.constants.RiskCode;
import com.meituan.epassport.base.network.EnvInfoHelper;
import com.meituan.epassport.base.network.errorhandling.ServerException;

import rx.functions.Func2;

public class YodaVerificationProvider {

    public static void of(FragmentActivity activity, YodaMessage yodaMessage) throws Exception {
        YodaConfirm yodaConfirm = YodaConfirm.getInstance(activity, new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestText, String responseCode) {
                // fun2 must have been set on the builder, because it is called here without a null
                // check.
                yodaMessage.getFun2().call(requestText, responseCode);
            }

            @Override
            public void onCancel(String requestCode) {
            }

            @Override
            public void onError(String s, com.meituan.android.yoda.retrofit.Error error) {
            }
        });
        yodaConfirm.startConfirm(yodaMessage.getRequestCode());
    }

    public static YodaMessage.Builder isNeedYoda(ServerException e) {
        YodaMessage.Builder builder = new YodaMessage.Builder();
        // Only these four risk codes can set needYoda, and a request code wins over a captcha
        // token. For example, code 2001 with an empty request code and captcha token "abc" yields
        // needYoda true and requestCode "abc". If both are empty, the builder keeps its default
        // false and a null request code.
        switch (e.code) {
            case RiskCode.NEED_CAPTCHA_VERIFY:
            case RiskCode.VERIFY_EXPIRED:
            case RiskCode.NEED_SLIDER_VERIFY:
            case RiskCode.NEED_VERIFY:
                if (!TextUtils.isEmpty(e.getRequestCode())) {
                    builder.needYoda(true);
                    builder.requestCode(e.getRequestCode());
                } else if (!TextUtils.isEmpty(e.getCaptchaToken())) {
                    builder.needYoda(true);
                    builder.requestCode(e.getCaptchaToken());
                }
                break;
            default:
                builder.needYoda(false);
        }
        return builder;
    }

    public static void setYodaEnv(int yodaEnv) {
        // An index outside yodaEnvArr falls back to entry 0; for example, -1 becomes 0, so
        // getNetEnv reads the first entry instead.
        if (yodaEnv < 0 || yodaEnv >= EnvInfoHelper.yodaEnvArr.length) {
            yodaEnv = 0;
        }
        final int finalYodaEnv = yodaEnv;
        // Registers a new hook on each call, with the clamped index captured as a final copy for
        // the anonymous class.
        YodaPlugins.getInstance().registerNetEnvHook(new NetEnvHook() {
            @Override
            public int getNetEnv() {
                return EnvInfoHelper.yodaEnvArr[finalYodaEnv];
            }
        });
    }

    public static final class YodaMessage {

        private boolean needYoda;
        private Func2<String, String, Void> fun2;
        private String requestCode;

        /**
         * Copies the builder's three values, so later changes to the builder do not affect a
         * message already built.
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
