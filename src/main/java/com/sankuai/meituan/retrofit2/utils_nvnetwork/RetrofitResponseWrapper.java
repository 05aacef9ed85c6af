/*
 * Adapts a finished nvnetwork response and its request to the retrofit2 RawResponse interface.
 * Headers are copied once into a list, and the other values are read from the wrapped objects on
 * each call.
 */
package com.sankuai.meituan.retrofit2.utils_nvnetwork;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RetrofitResponseWrapper implements RawResponse {

    private Request request;
    private Response response;
    private List<Header> headersList;

    public RetrofitResponseWrapper(Response response,Request request){
        this.request = request;
        this.response = response;
        // With a null or empty header map the list stays null, so headers() returns null.
        HashMap<String, String> headers = response.headers();
        if (headers != null && headers.size() > 0) {
            headersList = new ArrayList(headers.size());;
            for (Map.Entry<String, String> header : headers.entrySet()) {
                headersList.add(new Header(header.getKey(),header.getValue()));
            }
        }
    }

    @Override
    public String url() {
        return request.url();
    }


    @Override
    public int code() {
        return response.statusCode() ;
    }

    @Override
    public String reason() {
        // No reason phrase is available from the wrapped response, so this is always null.
        return null;
    }

    @Override
    public List<Header> headers() {
        return headersList;
    }

    @Override
    public ResponseBody body() {
        // Each source() call opens a fresh stream over the result bytes, so the body can be read
        // more than once.
        return new ResponseBody() {
            @Override
            public String contentType() {
                return HttpHeaders.getHeader(response.headers(), "Content-Type");
            }

            @Override
            public long contentLength() {
                long length = HttpHeaders.contentLength(response.headers());
                // A negative header-derived length falls back to the result size, so 512 result
                // bytes give 512; with no result the length stays negative.
                if(length < 0 && response.result() != null) {
                    length = response.result().length;
                }

                return length;
            }

            @Override
            public InputStream source() {
                if(response.result() == null) {
                    // A null result reads as an empty stream instead of null.
                    return new ByteArrayInputStream(new byte[0]);
                }
                return new ByteArrayInputStream(response.result());
            }
        };
    }
}
