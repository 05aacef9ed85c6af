/*
 * Times each request through the rest of the chain and reports the elapsed milliseconds, with the
 * URL's host, path and query as JSON attributes. A single shared instance comes from
 * getInterceptor. The report sink is fetched from MapFoundation on first use and fetched again on
 * each request while it is still null.
 */
package com.sankuai.meituan.mapfoundation.starship.interceptor;

import android.net.Uri;

import com.sankuai.meituan.mapfoundation.babel.IFoundationReport;
import com.sankuai.meituan.mapfoundation.base.MapFoundation;
import com.sankuai.meituan.mapfoundation.starship.IRequest;
import com.sankuai.meituan.mapfoundation.starship.IResponse;
import com.sankuai.meituan.mapfoundation.starship.Interceptor;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class MonitorInterceptor implements Interceptor {

    private MonitorInterceptor() {

    }

    private volatile static MonitorInterceptor interceptor;
    private IFoundationReport iFoundationReport;

    /**
     * Double-checked locking on the volatile field, as in the other interceptors, so only one
     * instance is created.
     */
    public static MonitorInterceptor getInterceptor() {
        if (interceptor == null) {
            synchronized (MonitorInterceptor.class) {
                if (interceptor == null) {
                    interceptor = new MonitorInterceptor();
                }
            }
        }
        return interceptor;
    }

    @Override
    public IResponse intercept(Chain chain) throws IOException {
        long requestStartTime = System.currentTimeMillis();
        IRequest request = chain.request();
        // If proceed throws, the exception propagates and no timing is reported.
        IResponse response = chain.proceed(request);
        long requestEndTime = System.currentTimeMillis();
        reportPerformance(requestStartTime, requestEndTime, request);
        return response;
    }

    private void reportPerformance(long requestStartTime, long requestEndTime, IRequest request) {
        // The lookup is lazy: if MapFoundation has no report yet the field stays null, this
        // request is not reported, and the next request tries again.
        if (iFoundationReport == null) {
            iFoundationReport = MapFoundation.getIFoundationReport();
        }
        Uri requestUri = Uri.parse(request.url());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("host", requestUri.getHost());
            jsonObject.put("path", requestUri.getPath());
            jsonObject.put("query", requestUri.getQuery());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        String attrs = jsonObject.toString();
        if (iFoundationReport != null) {
            // The duration is wall-clock milliseconds; a start of 1000 and an end of 1250 report
            // 250.
            iFoundationReport.getPerformanceParams("mt_lx_request_time", requestEndTime - requestStartTime, attrs);
        }
    }
}
