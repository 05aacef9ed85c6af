// Stand-in for the network below the SSO login client's OkHttp: the last interceptor of its client hands each request
// (method, URL, headers, body) to the one server stand-in, MApiBackend.sendRaw, and returns its answer as the response;
// a request that no stand-in serves fails as a network error would. Nothing is sent.
package com.meituan.ssologin.retrofit;

import android.support.annotation.NonNull;

import com.dianping.dataservice.mapi.impl.MApiBackend;
import com.meituan.ssologin.entity.AppInfo;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class SsoServerInterceptor implements Interceptor {

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, String> headers = new HashMap<>();
        for (String name : request.headers().names()) {
            headers.put(name, request.header(name));
        }
        headers.put("uuid", AppInfo.getInstance().getDeviceId());
        byte[] body = null;
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            body = buffer.readByteArray();
        }
        MApiBackend.RawAnswer answer = MApiBackend.sendRaw(request.method(), request.url().toString(), headers, body);
        if (answer.code < 0) {
            throw new ConnectException("network unavailable: " + request.url());
        }
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(answer.code).message("OK")
                .body(ResponseBody.create(answer.contentType == null ? null : MediaType.parse(answer.contentType),
                        answer.body == null ? new byte[0] : answer.body))
                .build();
    }
}
