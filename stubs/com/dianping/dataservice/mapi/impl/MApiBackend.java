// Stand-in: THE ONE ENTRY POINT that every MApi request of DefaultMApiService reaches (exec and execSync alike),
// and (sendRaw) every request of the NV network layer (com.dianping.nvnetwork, so also Retrofit's "oknv" calls and the
// sign-in SDK's calls), of the SSO login client (its OkHttp seam) and of the older sign-in SDK's ApiHelper.
// It reaches no server: the requests of the start path (login, shop choice, the queue screen's shop config, queue and
// sync) are answered from QueueServerStore, an in-memory shop store; the sign-in requests (EPassport gw/*, the older
// SDK's bizapi/*, SSO native/*) by com.meituan.epassport.SignInServer, an in-memory account store; every other request
// gets the failure a network error gives (status -102, the "no network" code that the app's sync code checks), so the
// callers' error paths run. Nothing is sent.
package com.dianping.dataservice.mapi.impl;

import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;

import com.meituan.epassport.SignInServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class MApiBackend {
    /** Network code for "no network". */
    public static final int NO_NETWORK = -102;

    private MApiBackend() {
    }

    public static MApiResponse send(MApiRequest<?> request, List<NameValuePair> headers) {
        DPObject answer = QueueServerStore.answer(request.url(), request.params(), headers);
        if (answer != null) {
            return new BasicMApiResponse(200, answer, null);
        }
        Log.i("MApiBackend", "no backend, network error for " + request.method() + " " + request.url());
        return new BasicMApiResponse(NO_NETWORK, null, new SimpleMsg("network error", "network unavailable", NO_NETWORK));
    }

    /** A raw request without headers or body: its status code. */
    public static int sendRaw(String method, String url) {
        return sendRaw(method, url, null, null).code;
    }

    /**
     * A raw request (method, URL, headers, body): the sign-in server's answer (200, JSON) when it is a sign-in request,
     * else the no-network code; nothing is sent.
     */
    public static RawAnswer sendRaw(String method, String url, Map<String, String> headers, byte[] body) {
        String json = SignInServer.answer(method, url, headers, body);
        if (json != null) {
            return new RawAnswer(200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }
        Log.i("MApiBackend", "no backend, network error for " + method + " " + url);
        return new RawAnswer(NO_NETWORK, null, null);
    }

    /** The answer to a raw request: a status code (negative when no server was reached), the content type and the body. */
    public static final class RawAnswer {
        public final int code;
        public final String contentType;
        public final byte[] body;

        RawAnswer(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }
}
