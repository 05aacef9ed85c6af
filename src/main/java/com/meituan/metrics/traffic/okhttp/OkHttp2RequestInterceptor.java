/*
 * Records per-request traffic details for okhttp2 calls while ReportDetailManager is enabled.
 * intercept fills a TrafficRecord.Detail and opens an HttpConnectionTracker, which receives the
 * method, headers and request body size. It then proceeds and reports the response status and
 * headers. The response is rebuilt around a tracked byte stream, so body bytes reach the tracker
 * as the caller reads them. Failures are reported through tracker.error and rethrown, and
 * onWrapper adds this interceptor to an OkHttpClient.
 */
package com.meituan.metrics.traffic.okhttp;

import android.content.Context;
import android.support.annotation.Keep;

import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.android.common.metricx.utils.NetWorkUtils;
import com.meituan.metrics.traffic.HttpConnectionTracker;
import com.meituan.metrics.traffic.HttpTracker;
import com.meituan.metrics.traffic.MetricsTrafficManager;
import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.metrics.traffic.reflection.ReflectWrapper;
import com.meituan.metrics.traffic.report.ReportDetailManager;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.Okio;

@Keep
public class OkHttp2RequestInterceptor implements Interceptor, ReflectWrapper {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (!ReportDetailManager.getInstance().isEnable()) {
            return chain.proceed(chain.request());
        }

        TrafficRecord.Detail detail = new TrafficRecord.Detail();
        detail.needReportTraffic = false;
        detail.networkTunnel = "okhttp2";
        detail.startTime = System.currentTimeMillis();

        Context context = ContextProvider.getInstance().getContext();
        if (context != null) {
            detail.requestNetworkType = NetWorkUtils.getNetWorkTypeForBabel(context);
        }

        Request request = chain.request();
        final HttpConnectionTracker tracker =
                HttpTracker.trackConnection(request.urlString(), MetricsTrafficManager.getInstance());
        tracker.trackRequest(request.method(), toMultimap(request.headers()));
        // A request without a body is reported as 0 bytes.
        tracker.reportRequestBody(request.body() != null? request.body().contentLength() : 0);
        tracker.reportDetail(detail);

        try {
            Response response = chain.proceed(request);
            detail.protocol = response.protocol() + "";
            ResponseBody responseBody = response.body();
            // endTime is taken once the response headers arrive, before the body is read.
            // elapsedTime therefore covers the call up to the response, not the body download.
            detail.endTime = System.currentTimeMillis();
            detail.elapsedTime = detail.endTime - detail.startTime;

            tracker.trackResponse(
                    response.code(), response.message(), toMultimap(response.headers()));

            // Content type and length are copied from the original body, but reads now go through
            // the stream returned by tracker.trackResponseBody.
            return response
                    .newBuilder()
                    .body(ResponseBody.create(
                            responseBody.contentType(), responseBody
                            .contentLength(), Okio.buffer(Okio.source(tracker.trackResponseBody(responseBody.byteStream())))))
                    .build();
        } catch (Exception e) {
            // Timing is filled in before tracker.error, so a failed request still has an elapsed
            // time. The same exception is then rethrown to the caller.
            detail.endTime = System.currentTimeMillis();
            detail.elapsedTime = detail.endTime - detail.startTime;

            tracker.error(e);
            throw e;
        }
    }

    /**
     * Builds a name-to-values map in headers.names() order. Each name appears once with all of its
     * values, and null headers give an empty map.
     */
    private Map<String, List<String>> toMultimap(Headers headers) {
        Map<String, List<String>> multimap = new LinkedHashMap<>();

        if (headers == null) {
            return multimap;
        }

        for (String name : headers.names()) {
            multimap.put(name, headers.values(name));
        }

        return multimap;
    }

    @Override
    public void onWrapper(Object object) {
        if (object instanceof OkHttpClient) {
            ((OkHttpClient)object).interceptors().add(this);
        }
    }
}
