// Stand-in for the NV library's plain HTTP service (com.dianping.nvnetwork.http.impl): requests go to the one
// server stand-in (MApiBackend.sendRaw), which sends nothing: a sign-in request gets the sign-in server's answer, any
// other the no-network code.
package com.dianping.nvnetwork.http.impl;

import com.dianping.dataservice.mapi.impl.MApiBackend;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import rx.Observable;

public class RxDefaultHttpService {

    public Observable<Response> exec(final Request request) {
        return Observable.fromCallable(() -> {
            byte[] body = null;
            if (request.input() != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = request.input().read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                body = out.toByteArray();
            }
            MApiBackend.RawAnswer answer = MApiBackend.sendRaw(request.method(), request.url(), request.headers(), body);
            HashMap<String, String> headers = new HashMap<>();
            if (answer.contentType != null) {
                headers.put("Content-Type", answer.contentType);
            }
            return new Response.Builder().statusCode(answer.code).headers(headers).result(answer.body)
                    .error(answer.code < 0 ? "network unavailable" : null).originalUrl(request.url()).build();
        });
    }
}
