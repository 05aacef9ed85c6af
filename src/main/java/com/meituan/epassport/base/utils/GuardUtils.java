/*
 * Lazily created singleton that returns the device fingerprint string. It supplies the fingerprint
 * library, through infoProvider, with the channel from the required params and a device UUID
 * fetched synchronously.
 */
package com.meituan.epassport.base.utils;

import android.text.TextUtils;

import com.meituan.android.common.dfingerprint.DFPInfoProvider;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.uuid.GetUUID;

public class GuardUtils {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object, so
     * concurrent first calls still create only one instance.
     */
    private static volatile GuardUtils instance;

    public static GuardUtils getInstance() {
        if (instance == null) {
            synchronized (GuardUtils.class) {
                if (instance == null) {
                    instance = new GuardUtils();
                }
            }
        }
        return instance;
    }

    private GuardUtils() {

    }

    public String getFingerPrint() {
        String fingerString = MTGuard.deviceFingerprintData(infoProvider);
        // Null, empty and the literal "unknown" all become an empty string, so callers never get
        // null.
        if (TextUtils.isEmpty(fingerString) || "unknown".equals(fingerString)) {
            fingerString = "";
        }
        return fingerString;
    }

    /**
     * Only the channel and the UUID are supplied; every other provider method returns null.
     */
    DFPInfoProvider infoProvider = new DFPInfoProvider() {
        @Override
        public String getChannel() {
            return ParamsManager.INSTANCE.getRequiredParams().getChannel();
        }

        @Override
        public String getUUID() {
            return (GetUUID.getInstance()).getSyncUUID(EPassportSdkManager.getContext(), null);
        }

        @Override
        public String source() {
            return null;
        }

        @Override
        public String business() {
            return null;
        }

        @Override
        public String getMagicNumber() {
            return null;
        }

        @Override
        public String dpid() {
            return null;
        }

        @Override
        public String optional() {
            return null;
        }

        @Override
        public String getPushToken() {
            return null;
        }
    };


}
