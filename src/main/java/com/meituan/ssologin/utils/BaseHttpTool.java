package com.meituan.ssologin.utils;

import android.util.Base64;

import com.meituan.ssologin.SsoLoginAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Date and Authorization headers of the SSO requests: the request line and date signed with
 * HMAC-SHA1 under the host app's client id.
 */
public class BaseHttpTool {

    /** The current time in RFC 1123 form (GMT). */
    public static String getDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    public static String getLoginAuthorization(String method, String path, String date) {
        String clientId = SsoLoginAgent.INSTANCE.getBuilder().getClientId();
        if (clientId == null) {
            clientId = "";
        }
        String stringToSign = method + " " + path + "\n" + date;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(clientId.getBytes("UTF-8"), "HmacSHA1"));
            String signature = Base64.encodeToString(mac.doFinal(stringToSign.getBytes("UTF-8")), Base64.NO_WRAP);
            return "MWS " + clientId + ":" + signature;
        } catch (Exception e) {
            Utils.logi("BaseHttpTool", "sign failed: " + e);
            return "MWS " + clientId + ":";
        }
    }
}
