/*
 * Lazily created singleton that encrypts strings with the TTE library and returns Base64 text. The
 * library client is built once in the constructor, which chooses the production or test
 * environment from the SDK's environment setting. That client is then reused by every encryptData
 * call.
 */
package com.meituan.epassport.base.tte;

import android.text.TextUtils;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.EPassportEnv;
import com.meituan.epassport.base.utils.LogUtils;
import com.sankuai.meituan.tte.TTE;

public class EPassportPrivacyEncryptTTE {
    private static final String TAG = "EpPrivacyEncryptTTE";
    private volatile static EPassportPrivacyEncryptTTE sInstance;
    private TTE mTte;

    /**
     * Double-checked locking on the volatile field creates at most one instance even when several
     * threads make the first call at once.
     */
    public static EPassportPrivacyEncryptTTE getInstance() {
        if (sInstance == null) {
            synchronized (EPassportPrivacyEncryptTTE.class) {
                if (sInstance == null) {
                    sInstance = new EPassportPrivacyEncryptTTE();
                }
            }
        }
        return sInstance;
    }

    private EPassportPrivacyEncryptTTE() {
        init();
    }

    private void init() {
        // env type 4 is production
        TTE.Env env = EPassportEnv.INSTANCE.getEnvType() == 4 ? TTE.Env.PROD : TTE.Env.TEST;

        mTte = TTE.instance(EPassportSdkManager.getContext(),
                TTE.Config.builder()
                        .withEnv(env)
                        .withCipherSuite(TTE.CipherSuite.FIPS)
                        .withBiz("epassport-sdk")
                        .build()
        );
    }

    public String encryptData(String v) {
        // Null and empty input both return an empty string without calling the library.
        if (TextUtils.isEmpty(v)) return "";
        String ev = "";
        try {
            // getBytes uses the platform default charset. Any exception is logged and an empty
            // string is returned, so callers cannot tell a failure from empty input.
            ev = mTte.encryptAndBase64Encode(v.getBytes());
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        return ev;
    }
}
