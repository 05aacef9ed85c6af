/*
 * Turns four placeholder auth headers into real signed headers before a request continues down the
 * interceptor chain. Callers build the placeholders with generateAuthHeaders and put them on the
 * request. intercept then removes them by the same four keys and passes them to
 * getRealAuthHeaders. It merges the result back into the same header map, so the placeholder keys
 * are gone by the time chain.proceed runs. One shared instance is handed out by getInstance.
 */
package com.sankuai.meituan.mapfoundation.starship.interceptor;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sankuai.meituan.mapfoundation.base.FoundationUtils;
import com.sankuai.meituan.mapfoundation.security.AESECBUtils;
import com.sankuai.meituan.mapfoundation.security.BaseEncryptUtils;
import com.sankuai.meituan.mapfoundation.starship.IRequest;
import com.sankuai.meituan.mapfoundation.starship.IResponse;
import com.sankuai.meituan.mapfoundation.starship.Interceptor;

import java.io.IOException;
import java.util.Map;

public final class FacadeAuthInterceptor implements Interceptor {

    private FacadeAuthInterceptor() {

    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile FacadeAuthInterceptor INSTANCE = null;

    /**
     * The unsynchronized check skips locking once the instance exists. The second check under the
     * lock stops two threads that both saw null from each creating one.
     */
    public static FacadeAuthInterceptor getInstance() {
        if (INSTANCE == null) {
            synchronized (FacadeAuthInterceptor.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FacadeAuthInterceptor();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * These keys are shared by generateAuthHeaders, which writes them, and intercept, which reads
     * them; renaming a key on only one side leaves the placeholders unconverted.
     */
    public static final String AUTH_KEY_MAP_KEY = "mapKey";
    public static final String AUTH_KEY_PLATFORM = "platform";
    public static final String AUTH_KEY_BIZ = "biz";
    public static final String AUTH_KEY_MODULE_VERSION = "moduleVersion";

    @Override
    public IResponse intercept(Chain chain) throws IOException {
        IRequest request = chain.request();
        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            // remove both reads each placeholder and strips it from the request. An absent key
            // yields null; a null mapKey produces no auth headers, and a null platform, biz or
            // moduleVersion is handled as getRealAuthHeaders describes.
            headers.putAll(getRealAuthHeaders(
                    headers.remove(AUTH_KEY_MAP_KEY),
                    headers.remove(AUTH_KEY_PLATFORM),
                    headers.remove(AUTH_KEY_BIZ),
                    headers.remove(AUTH_KEY_MODULE_VERSION)
            ));
        }
        return chain.proceed(request);
    }

    /**
     * Builds the platinfo and X-INFO headers. If mapKey is null or empty it returns an empty map,
     * so putAll adds nothing and the request proceeds without either header.
     */
    private Map<String, String> getRealAuthHeaders(String mapKey, String platform, String biz, String moduleVersion) {
        Map<String, String> authHeaders = new ArrayMap<>();
        if (TextUtils.isEmpty(mapKey)) {
            return authHeaders;
        }

        // For platform "android" and moduleVersion "1.2" this gives
        // "platform=android&version=1.2&product=" plus a fixed product name. A null argument
        // appears as the text "null".
        String platInfoHeader = "platform=" + platform
                + "&version=" + moduleVersion
                + "&product=meituan";
        authHeaders.put("platinfo", platInfoHeader);

        // Plain query string of the current timestamp, package name, signing-certificate SHA-1 and
        // device build fields; only its encrypted form is sent, in X-INFO.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ts=");
        stringBuilder.append(System.currentTimeMillis());
        stringBuilder.append("&packageName=");
        stringBuilder.append(FoundationUtils.getPackageName());
        stringBuilder.append("&SHA1=");
        stringBuilder.append(FoundationUtils.getSignatureSha1());
        stringBuilder.append("&brand=");
        stringBuilder.append(Build.BRAND);
        stringBuilder.append("&model=");
        stringBuilder.append(Build.MODEL);
        stringBuilder.append("&manufacturer=");
        stringBuilder.append(Build.MANUFACTURER);
        stringBuilder.append("&device=");
        stringBuilder.append(Build.DEVICE);
        stringBuilder.append("&sdkInt=");
        stringBuilder.append(Build.VERSION.SDK_INT);
        //可选参数：业务名称
        if (!TextUtils.isEmpty(biz)) {
            stringBuilder.append("&biz=");
            stringBuilder.append(biz);
        }
        // The AES-ECB key is derived from mapKey, so the header depends on the mapKey. The
        // millisecond timestamp makes each call's plaintext differ.
        String xInfo = AESECBUtils.aesEncrypt(stringBuilder.toString(), BaseEncryptUtils.secretKey(mapKey));
        authHeaders.put("X-INFO", xInfo);
        return authHeaders;
    }

    /**
     * Caller-side helper that packs the four values under the placeholder keys; null values are
     * kept, since ArrayMap accepts them.
     */
    public static Map<String, Object> generateAuthHeaders(String mapKey, String platform, String biz, String moduleVersion) {
        Map<String, Object> authHeaders = new ArrayMap<>();
        authHeaders.put(AUTH_KEY_MAP_KEY, mapKey);
        authHeaders.put(AUTH_KEY_PLATFORM, platform);
        authHeaders.put(AUTH_KEY_BIZ, biz);
        authHeaders.put(AUTH_KEY_MODULE_VERSION, moduleVersion);
        return authHeaders;
    }

}
