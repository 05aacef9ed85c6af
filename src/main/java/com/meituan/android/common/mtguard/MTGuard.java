package com.meituan.android.common.mtguard;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.common.dfingerprint.DFPInfoProvider;
import com.meituan.android.common.dfingerprint.collection.utils.StringUtils;
import com.meituan.android.common.dfingerprint.impl.DfpInfoCollector;
import com.meituan.android.common.dfingerprint.utils.ZipUtil;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Entry point of the device guard: keeps the application context, the fingerprint id once one is known,
 * and offers the environment checks and AES helpers the fingerprint code uses. No native guard library
 * is loaded here: the checks run in Java.
 */
public class MTGuard {
    private static final String TAG = "MTGuard";
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};

    private static volatile Context sContext;
    /** Fingerprint id, set by the id callback while it is not expired. */
    public static volatile String mDfpID;

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        Log.i(TAG, "init");
    }

    public static void init(Context context, String appKey, String secret, String extra) {
        init(context);
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    /** Clicks made by UI automation; this guard does not watch input, so none are counted. */
    public static int uiAutomatorClickCount() {
        return 0;
    }

    /** Ids of the enabled accessibility services, comma separated; null without a context. */
    public static String getAccessibilityInfos() {
        Context context = sContext;
        if (context == null) {
            return null;
        }
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<AccessibilityServiceInfo> list = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (AccessibilityServiceInfo info : list) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(info.getId());
            }
        }
        return sb.toString();
    }

    /** True when an su binary is present in one of the usual places. */
    public static boolean isrootDetect() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static byte[] encryptAES(byte[] data, byte[] key, String algorithm) {
        return aes(Cipher.ENCRYPT_MODE, data, key, algorithm);
    }

    public static byte[] decryptAES(byte[] data, byte[] key, String algorithm) {
        return aes(Cipher.DECRYPT_MODE, data, key, algorithm);
    }

    /** AES/ECB/PKCS5 with a 128-bit key made from the md5 of the given key bytes; null on failure. */
    private static byte[] aes(int mode, byte[] data, byte[] key, String algorithm) {
        if (data == null || key == null) {
            return null;
        }
        try {
            String alg = TextUtils.isEmpty(algorithm) ? "AES" : algorithm;
            byte[] k = MessageDigest.getInstance("MD5").digest(key);
            Cipher cipher = Cipher.getInstance(alg + "/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(k, alg));
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.w(TAG, "aes failed", e);
            return null;
        }
    }

    /** The provider's values with the collected device info, gzipped and Base64 encoded; "unknown" on failure. */
    public static String deviceFingerprintData(DFPInfoProvider provider) {
        try {
            JsonObject obj = new JsonParser().parse(new DfpInfoCollector(null).collect(null, false)).getAsJsonObject();
            if (provider != null) {
                obj.addProperty("df_uuid", StringUtils.returnEmptyIfNull(provider.getUUID()));
                obj.addProperty("ch", StringUtils.returnEmptyIfNull(provider.getChannel()));
                obj.addProperty("source", StringUtils.returnEmptyIfNull(provider.source()));
                obj.addProperty("business", StringUtils.returnEmptyIfNull(provider.business()));
                obj.addProperty("magic", StringUtils.returnEmptyIfNull(provider.getMagicNumber()));
                obj.addProperty("dpid", StringUtils.returnEmptyIfNull(provider.dpid()));
                obj.addProperty("optional", StringUtils.returnEmptyIfNull(provider.optional()));
                obj.addProperty("dtk_token", StringUtils.returnEmptyIfNull(provider.getPushToken()));
            }
            if (!TextUtils.isEmpty(mDfpID)) {
                obj.addProperty("localdfpid", mDfpID);
            }
            byte[] zip = ZipUtil.compress(obj.toString().getBytes("UTF-8"));
            if (zip == null) {
                return "unknown";
            }
            return Base64.encodeToString(zip, Base64.NO_WRAP);
        } catch (Exception e) {
            return "unknown";
        }
    }
}
