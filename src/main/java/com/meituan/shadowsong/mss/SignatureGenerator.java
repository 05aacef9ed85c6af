/*
 * Builds the Authorization value for a request. It takes the Content-MD5 header and the body
 * content type from a retrofit Request and passes them, with the URL, method, extra headers and
 * secret key, to OkhttpUtils.post. Missing pieces are replaced by empty strings, and a failure
 * while signing also gives an empty string instead of an exception. A fixed list of sub-resource
 * query names is filled once when the class loads.
 */
package com.meituan.shadowsong.mss;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;

import java.util.ArrayList;
import java.util.List;

public class SignatureGenerator {

    private static List<String> canonicalizedResourceList = new ArrayList<>();

    static {
        canonicalizedResourceList.add("acl");
        canonicalizedResourceList.add("uploads");
        canonicalizedResourceList.add("location");
        canonicalizedResourceList.add("cors");
        canonicalizedResourceList.add("logging");
        canonicalizedResourceList.add("website");
        canonicalizedResourceList.add("lifecycle");
        canonicalizedResourceList.add("delete");
        canonicalizedResourceList.add("uploadId");
        canonicalizedResourceList.add("partNumber");
        canonicalizedResourceList.add("response-content-type");
        canonicalizedResourceList.add("response-content-language");
        canonicalizedResourceList.add("response-expires");
        canonicalizedResourceList.add("response-cache-control");
        canonicalizedResourceList.add("response-content-disposition");
        canonicalizedResourceList.add("response-content-encoding");
        canonicalizedResourceList.add("domain");
        canonicalizedResourceList.add("notification");
        canonicalizedResourceList.add("policy");
        canonicalizedResourceList.add("requestPayment");
        canonicalizedResourceList.add("torrent");
        canonicalizedResourceList.add("versionId");
        canonicalizedResourceList.add("versioning");
        canonicalizedResourceList.add("versions");
        canonicalizedResourceList.add("security-token");
    }

    public static String generateAuthorization(Request request, String accessKeySecret, List<Header> headerList) {
        String contentMd5 = "";
        // An absent header is passed on as an empty string, never as null.
        if (request.header("Content-MD5") != null) {
            contentMd5 = request.header("Content-MD5");
        }
        String authorization;
        try {
            authorization = OkhttpUtils.post(request.url(), request.method(), contentMd5,
                getContentType(request.body()), headerList, accessKeySecret);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from signing is printed and swallowed, and the caller gets an empty
            // string in its place.
            authorization = "";
        }
        return authorization;
    }

    private static String getContentType(RequestBody body) {
        // Both a missing body and a body without a content type give an empty string, so the
        // signing call never receives null here.
        if (body == null) {
            return "";
        } else {
            return body.contentType() == null ? "" : body.contentType();
        }
    }
}
