/*
 * Base for request-signing interceptors. It offers an HMAC-SHA1 signer, a test for JSON write
 * bodies and access to the built-in signing key. Subclasses write intercept and combine these
 * pieces.
 */
package com.sankuai.ng.common.network.interceptor;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.network.IConfigProvider;
import com.sankuai.ng.commonutils.Base64;
import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.Request;
import com.sankuai.ng.retrofit2.RequestBody;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * @description 签名拦截器
 */
public abstract class BaseSignInterceptor implements Interceptor {
    protected static final String TAG = "HTTP|LsSignInterceptor";
    private static final String KEY = "<SIGN_KEY>";

    protected IConfigProvider mProvider;

    public BaseSignInterceptor(IConfigProvider iConfigProvider) {
        this.mProvider = iConfigProvider;
    }

    /**
     * Returns the Base64 text of HMAC-SHA1 over data with key, both turned into bytes with the
     * platform default charset. Null data is signed as an empty string. Any failure is logged and
     * yields an empty signature instead of an exception.
     */
    protected final String signature(String data, String key) {
        String s = "";
        try {
            data = data == null ? "" : data;
            byte[] keyBytes = key.getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(data.getBytes());
            s = Base64.encodeBytes(rawHmac);
        } catch (Exception e) {
            LogHelper.e(TAG, "data: " + data + "Signature error", e);
        }
        return s;
    }

    /**
     * True only for POST or PUT with a non-null body whose content type contains application/json
     * in any case; e.g. "Application/JSON; charset=utf-8" matches.
     */
    protected final boolean isJsonBody(Request request) {
        String method = request.method();
        RequestBody body = request.body();
        return body != null
                && ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method))
                && body.contentType() != null
                && body.contentType().toLowerCase().contains("application/json");
    }

    protected final String getKey() {
        return KEY;
    }
}
