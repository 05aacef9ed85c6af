// Stand-in for the NV library's plain HTTP service (com.dianping.nvnetwork.http.impl): requests go to the one
// server stand-in (MApiBackend.sendRaw), which sends nothing and answers with the no-network code.
package com.dianping.nvnetwork.http.impl;

import com.dianping.dataservice.mapi.impl.MApiBackend;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import rx.Observable;

public class RxDefaultHttpService {

    public Observable<Response> exec(final Request request) {
        return Observable.fromCallable(() -> {
            int code = MApiBackend.sendRaw(request.method(), request.url());
            return new Response.Builder().statusCode(code).error(code < 0 ? "network unavailable" : null)
                    .originalUrl(request.url()).build();
        });
    }
}
