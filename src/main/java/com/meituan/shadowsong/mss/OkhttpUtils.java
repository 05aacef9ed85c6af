/*
 * Signs a storage-service request and returns the Base64 signature. It scans headerList once,
 * keeping the Date value and merging every x-amz-* header by lowercase name. It then builds the
 * newline-separated text to sign from the method, Content-MD5, content type, date, the sorted
 * x-amz-* lines and the URL path. Finally it runs HMAC-SHA1 over that text, keyed with
 * accessKeySecret.
 */
package com.meituan.shadowsong.mss;

import android.net.Uri;
import android.util.Base64;

import com.sankuai.meituan.retrofit2.Header;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing for the storage service (S3-style): HMAC-SHA1 over the method, Content-MD5,
 * content type, date, the x-amz-* headers and the resource path, Base64-encoded.
 */
public class OkhttpUtils {

    public static String post(String url, String method, String contentMd5, String contentType,
                              List<Header> headerList, String accessKeySecret) throws Exception {
        String date = "";
        // TreeMap keeps the names sorted, so the signed text is the same whatever order the
        // headers come in.
        TreeMap<String, String> amzHeaders = new TreeMap<>();
        if (headerList != null) {
            for (Header header : headerList) {
                String name = header.getName().toLowerCase(Locale.US);
                if (name.equals("date")) {
                    date = header.getValue();
                } else if (name.startsWith("x-amz-")) {
                    String old = amzHeaders.get(name);
                    // Repeated names join in arrival order, e.g. "X-Amz-Meta-A: 1" then
                    // "x-amz-meta-a: 2 " signs as "x-amz-meta-a:1,2".
                    amzHeaders.put(name, old == null ? header.getValue().trim() : old + "," + header.getValue().trim());
                }
            }
        }
        // x-amz-date replaces the Date header in the signed text
        if (amzHeaders.containsKey("x-amz-date")) {
            date = "";
        }
        StringBuilder toSign = new StringBuilder();
        toSign.append(method).append('\n').append(contentMd5).append('\n').append(contentType).append('\n').append(date).append('\n');
        for (String name : amzHeaders.keySet()) {
            toSign.append(name).append(':').append(amzHeaders.get(name)).append('\n');
        }
        Uri uri = Uri.parse(url);
        toSign.append(uri.getEncodedPath() == null ? "/" : uri.getEncodedPath());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
