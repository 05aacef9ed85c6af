// Stand-in for the Metrics SDK's OkHttp 3 wrapper: adds an interceptor that tracks each request through HttpTracker
// (to the log and the app's metrics interceptors; nothing is sent).
package com.meituan.metrics.traffic.reflection;

import com.meituan.metrics.traffic.HttpConnectionTracker;
import com.meituan.metrics.traffic.HttpTracker;
import com.meituan.metrics.traffic.MetricsTrafficManager;
import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.metrics.traffic.report.ReportDetailManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;

public final class OkHttp3Wrapper {
    private OkHttp3Wrapper() {
    }

    public static void addInterceptorToBuilder(OkHttpClient.Builder builder) {
        if (builder != null) {
            builder.addInterceptor(new TrafficInterceptor());
        }
    }

    static final class TrafficInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (!ReportDetailManager.getInstance().isEnable()) {
                return chain.proceed(request);
            }
            TrafficRecord.Detail detail = new TrafficRecord.Detail();
            detail.networkTunnel = "okhttp3";
            detail.startTime = System.currentTimeMillis();
            HttpConnectionTracker tracker =
                    HttpTracker.trackConnection(request.url().toString(), MetricsTrafficManager.getInstance());
            tracker.trackRequest(request.method(), request.headers().toMultimap());
            tracker.reportRequestBody(request.body() != null ? request.body().contentLength() : 0);
            tracker.reportDetail(detail);
            try {
                Response response = chain.proceed(request);
                detail.protocol = String.valueOf(response.protocol());
                detail.endTime = System.currentTimeMillis();
                detail.elapsedTime = detail.endTime - detail.startTime;
                tracker.trackResponse(response.code(), response.message(), response.headers().toMultimap());
                ResponseBody body = response.body();
                if (body == null) {
                    tracker.trackResponseBody(null);
                    return response;
                }
                return response.newBuilder()
                        .body(ResponseBody.create(body.contentType(), body.contentLength(),
                                Okio.buffer(Okio.source(tracker.trackResponseBody(body.byteStream())))))
                        .build();
            } catch (IOException | RuntimeException e) {
                detail.endTime = System.currentTimeMillis();
                detail.elapsedTime = detail.endTime - detail.startTime;
                tracker.error(e);
                throw e;
            }
        }
    }
}
