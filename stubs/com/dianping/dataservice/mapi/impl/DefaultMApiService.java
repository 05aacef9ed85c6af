// Stand-in for the Dianping MApi library (com.dianping.dataservice.mapi.impl): runs each request through MApiBackend
// (the single entry point; see there) with the provider's default headers, on a worker thread for exec(), and hands the
// outcome to the caller's handler on the main thread. 401 answers also go to the unauthorized listener.
package com.dianping.dataservice.mapi.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.MApiServiceProvider;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultMApiService implements MApiService {
    private static final String TAG = "DefaultMApiService";
    private static final int HTTP_OK = 200;
    private static final int HTTP_UNAUTHORIZED = 401;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mapi");
        t.setDaemon(true);
        return t;
    });
    /** Requests sent with exec() and not yet answered, with their handlers. */
    private final Map<Request<?>, RequestHandler<?, ?>> pending = Collections.synchronizedMap(new IdentityHashMap<>());
    private volatile boolean backgroundMode;
    private volatile ResponseUnauthorizedListener unauthorizedListener;

    public DefaultMApiService(Context context) {
        this.context = context;
    }

    public void setBackgroundMode(boolean background) {
        backgroundMode = background;
        Log.d(TAG, "background mode " + background);
    }

    public void setResponseUnauthorizedListener(ResponseUnauthorizedListener listener) {
        unauthorizedListener = listener;
    }

    @Override
    public <T> void exec(MApiRequest<T> request, RequestHandler<MApiRequest<T>, MApiResponse> handler) {
        pending.put(request, handler);
        worker.execute(() -> {
            MApiResponse response = execSync(request);
            mainHandler.post(() -> {
                if (pending.remove(request) == null) {
                    return; // aborted
                }
                deliver(request, handler, response);
            });
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void exec(Request<?> request, RequestHandler<?, ?> handler) {
        exec((MApiRequest<Object>) request, (RequestHandler<MApiRequest<Object>, MApiResponse>) handler);
    }

    private <T> void deliver(MApiRequest<T> request, RequestHandler<MApiRequest<T>, MApiResponse> handler, MApiResponse response) {
        if (response.statusCode() == HTTP_UNAUTHORIZED && unauthorizedListener != null) {
            unauthorizedListener.onResponseUnauthorized(response.message());
        }
        if (handler == null) {
            return;
        }
        if (response.statusCode() == HTTP_OK && response.result() != null) {
            handler.onRequestFinish(request, response);
        } else {
            handler.onRequestFailed(request, response);
        }
    }

    @Override
    public MApiResponse execSync(MApiRequest<?> request) {
        MApiServiceProvider provider = MApiServiceConfig.provider();
        List<NameValuePair> headers = provider == null ? Collections.<NameValuePair>emptyList() : provider.defaultHeaders();
        // The request as the network layer sees it; a subclass may rewrite it in transferRequest.
        java.util.HashMap<String, String> headerMap = new java.util.HashMap<>();
        for (NameValuePair header : headers) {
            headerMap.put(header.getName(), header.getValue());
        }
        com.dianping.nvnetwork.Request nvRequest = transferRequest(new com.dianping.nvnetwork.Request.Builder()
                .url(request.url()).method(request.method()).headers(headerMap).build());
        if (nvRequest != null && nvRequest.headers() != null) {
            List<NameValuePair> sent = new java.util.ArrayList<>();
            for (Map.Entry<String, String> header : nvRequest.headers().entrySet()) {
                sent.add(new com.dianping.apache.http.message.BasicNameValuePair(header.getKey(), header.getValue()));
            }
            headers = sent;
        }
        return MApiBackend.send(request, headers);
    }

    /** Lets a subclass change each request (URL, headers, proxy) before it is sent. */
    protected com.dianping.nvnetwork.Request transferRequest(com.dianping.nvnetwork.Request request) {
        return request;
    }

    @Override
    public void abort(Request<?> request, RequestHandler<?, ?> handler, boolean mayInterruptIfRunning) {
        if (request != null) {
            pending.remove(request);
        }
    }
}
