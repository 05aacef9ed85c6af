/*
 * Captures a retrofit Request as an IRequest with editable maps: the URL, the method, the headers,
 * and params gathered from the query string and from any form body. The body is exposed as an
 * IRequestBody that forwards to the original request's body. MapFoundationRequestBody works the
 * other way, wrapping a file or a byte array in a retrofit RequestBody that getRealRequestBody
 * returns.
 */
package com.sankuai.meituan.mapfoundation.starship;

import android.net.Uri;

import com.sankuai.meituan.retrofit2.FormBody;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class MapFoundationRequest implements IRequest {

    String url;
    String method;
    Map<String, String> headers;
    Map<String, String> params;
    IRequestBody body;

    public MapFoundationRequest(Request request) {
        url = request.url();
        method = request.method();

        // Header names are map keys, so when a header repeats only the last value read is kept.
        headers = new HashMap<>();
        if (request.headers() != null) {
            for (Header header : request.headers()) {
                headers.put(header.getName(), header.getValue());
            }
        }

        // Query and form fields share one map; because form fields are added second, a form field
        // overwrites a query parameter with the same name.
        params = new HashMap<>();
        Uri uri = Uri.parse(request.url());
        Set<String> names = uri.getQueryParameterNames();
        if (names != null && names.isEmpty() == false) {
            for (String name : names) {
                // For a name repeated in the query, Uri.getQueryParameter returns only the first
                // value, already decoded.
                params.put(name, uri.getQueryParameter(name));
            }
        }
        if (request.body() instanceof FormBody) {
            FormBody formBody = (FormBody)request.body();
            for (int i =0; i < formBody.size() ; i++) {
                // Form names and values are stored in encoded form, unlike the decoded query
                // values above.
                params.put(formBody.encodedName(i), formBody.encodedValue(i));
            }
        }

        // body stays null when the request has none; MapFoundationChain.modifyRequest then leaves
        // the body unchanged.
        if (request.body() != null) {
            final Request finalRequest = request;
            // Each method calls finalRequest.body() when invoked, so writeTo writes the original
            // body again instead of using a stored copy.
            body = new IRequestBody() {
                @Override
                public String contentType() {
                    return finalRequest.body().contentType();
                }

                @Override
                public long contentLength() {
                    return finalRequest.body().contentLength();
                }

                @Override
                public void writeTo(OutputStream sink) throws IOException {
                    finalRequest.body().writeTo(sink);
                }
            };
        }
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public String method() {
        return method;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public IRequestBody body() {
        return body;
    }

    /**
     * Wraps a file or byte content in a retrofit RequestBody, and each IRequestBody method
     * forwards to it.
     */
    static class MapFoundationRequestBody implements IRequestBody {

        RequestBody requestBody;

        public MapFoundationRequestBody(String mimeType, File file) {
            requestBody = RequestBodyBuilder.build(file, mimeType);
        }

        public MapFoundationRequestBody(String mimeType, byte[] content) {
            requestBody = RequestBodyBuilder.build(content, mimeType);
        }

        RequestBody getRealRequestBody() {
            return requestBody;
        }

        @Override
        public String contentType() {
            return requestBody.contentType();
        }

        @Override
        public long contentLength() {
            return requestBody.contentLength();
        }

        @Override
        public void writeTo(OutputStream sink) throws IOException {
            requestBody.writeTo(sink);
        }
    }
}
