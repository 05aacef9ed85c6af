/*
 * Adapts a retrofit2 interceptor chain to this package's Interceptor.Chain. The constructor wraps
 * the incoming retrofit Request as a MapFoundationRequest, which the package interceptor can read
 * and edit. proceed rebuilds a retrofit request from the edited IRequest, forwards it down the
 * retrofit chain and wraps the raw result as an IResponse. getRawResponse then merges the
 * IResponse returned by the interceptor back onto the stored raw response, so it depends on
 * proceed having run first.
 */
package com.sankuai.meituan.mapfoundation.starship;

import android.net.Uri;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class MapFoundationChain implements Interceptor.Chain {

    Request originRequest;
    com.sankuai.meituan.retrofit2.Interceptor.Chain chain;
    IRequest iRequest;
    /**
     * Set by proceed and read by getRawResponse; it holds the most recent downstream result.
     */
    RawResponse rawResponse;

    MapFoundationChain(Request originRequest, com.sankuai.meituan.retrofit2.Interceptor.Chain chain) {
        this.originRequest = originRequest;
        this.chain = chain;
        iRequest = new MapFoundationRequest(originRequest);
    }

    @Override
    public IRequest request() {
        return iRequest;
    }

    @Override
    public IResponse proceed(IRequest iRequest) throws IOException {
        // The rebuilt request replaces originRequest, so a second proceed call starts from the
        // request as already modified.
        originRequest = modifyRequest(originRequest, iRequest);
        rawResponse = chain.proceed(originRequest);
        return new MapFoundationResponse(rawResponse);
    }

    /**
     * The IResponse may be the one proceed produced or a different one; its code and headers, and
     * its body when present, override those of rawResponse.
     */
    RawResponse getRawResponse(IResponse iResponse) {
        return modifyResponse(rawResponse, iResponse);
    }

    /**
     * Starts from a copy of ori: headers in the IRequest map replace same-named ones, the query
     * string is rebuilt entirely from getParams, and the body is replaced only when the IRequest
     * has one.
     */
    private Request modifyRequest(Request ori, IRequest request) {
        Request.Builder requestBuilder = ori.newBuilder();

        // modify header
        for (String name : request.getHeaders().keySet()) {
            // Removing first turns the add into a replacement rather than a second value; headers
            // missing from the map are kept from ori, so deleting a map entry does not remove the
            // header.
            requestBuilder.removeHeader(name);
            requestBuilder.addHeader(name, request.getHeaders().get(name));
        }

        // modify url
        Uri.Builder builder = Uri.parse(ori.url()).buildUpon().clearQuery();
        for (String name : request.getParams().keySet()) {
            builder.appendQueryParameter(name, request.getParams().get(name));
        }
        requestBuilder.url(builder.toString());

        // modify body
        if (request.body() != null) {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The body is written into memory and rebuilt with its content type, so the
                // retrofit request holds its own byte copy.
                request.body().writeTo(byteArrayOutputStream);
                requestBuilder.body(RequestBodyBuilder.build(byteArrayOutputStream.toByteArray(), request.body().contentType()));
                byteArrayOutputStream.close();
            } catch (IOException e) {
                // On a write failure the exception is only printed, and the builder keeps ori's
                // body.
                e.printStackTrace();
            }
        }
        return requestBuilder.build();
    }

    private RawResponse modifyResponse(RawResponse ori, IResponse response) {
        RawResponse.Builder responseBuilder = new RawResponse.Builder(ori);

        // modify code
        responseBuilder.code(response.code());

        // modify headers
        for (String name : response.getHeaders().keySet()) {
            // As in modifyRequest, this replaces headers with the same name, and headers absent
            // from the map stay as they were in ori.
            responseBuilder.removeHeader(name);
            responseBuilder.addHeader(name, response.getHeaders().get(name));
        }

        final IResponse iResponse = response;
        // When the IResponse has no body, the builder keeps ori's body.
        if (iResponse.body() != null) {
            // Each method calls iResponse.body() at the time it is invoked, so reads go straight
            // to the interceptor's response body.
            ResponseBody responseBody = new ResponseBody() {
                @Override
                public String contentType() {
                    return iResponse.body().contentType();
                }

                @Override
                public long contentLength() {
                    return iResponse.body().contentLength();
                }

                @Override
                public InputStream source() {
                    return iResponse.body().source();
                }

                @Override
                public void close() {
                    iResponse.body().close();
                }
            };

            responseBuilder.body(responseBody);
        }
        return responseBuilder.build();
    }


}
