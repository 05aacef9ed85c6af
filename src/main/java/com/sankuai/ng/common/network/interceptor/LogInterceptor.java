/*
 * Writes a trace of each HTTP call into HttpLogPrinter. Before sending it logs the method, URL and
 * headers; around the call, the start time, end time and elapsed time; after it, the response
 * code, headers, content length and thread name. On any exception it logs either a short network
 * message or the full stack trace, calls saveLog and rethrows. saveLog is called here only on the
 * failure path.
 */
package com.sankuai.ng.common.network.interceptor;

import com.sankuai.ng.common.network.log.HttpLogPrinter;
import com.sankuai.ng.commonutils.DateUtils;
import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.ng.retrofit2.Header;
import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.Request;
import com.sankuai.ng.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

/**
 * @description 日志拦截器
 */
public class LogInterceptor implements Interceptor {
    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A null request is passed on without any log lines.
        if (request == null) {
            return chain.proceed(request);
        }
        long requestStartTime = -1;
        try {
            processRequest(request);
            // The start time is taken after the request has been logged, so the elapsed time
            // covers only chain.proceed and the interceptors after this one.
            requestStartTime = System.currentTimeMillis();
            HttpLogPrinter.addLog("requestStartTime : ", DateUtils.formatFullMicroTime(requestStartTime));
            RawResponse response = chain.proceed(request);
            // Always true when reached, because requestStartTime is set before proceed is called.
            if (requestStartTime > -1) {
                long requestEndTime = System.currentTimeMillis();
                HttpLogPrinter.addLog("requestEndTime : ", DateUtils.formatFullMicroTime(requestEndTime));
                HttpLogPrinter.addLog("requestCostTime : ", (requestEndTime - requestStartTime), "ms");
            }
            processResponse(response);
            return response;
        } catch (Exception e) {
            String exceptionStr;
            // Timeouts, refused connections and other socket errors get a one-line message. Every
            // other exception, including one thrown while logging, gets its full stack trace.
            if (e instanceof SocketTimeoutException || e instanceof ConnectException || e instanceof SocketException) {
                exceptionStr = "network error\n" + e.getMessage();
            } else {
                exceptionStr = StringUtils.getStackTraceString(e);
            }
            HttpLogPrinter.addLog(exceptionStr);
            HttpLogPrinter.saveLog();
            throw e;
        }
    }

    private void processRequest(Request request) {
        if (request == null) {
            HttpLogPrinter.addLog("request is null");
            return;
        }
        //请求方法
        HttpLogPrinter.addLog("requestMethod : ", request.method());
        //请求url
        HttpLogPrinter.addLog("requestUrl : ", request.url());
        //请求头
        List<Header> headers = request.headers();
        // Headers are written as a JSON-like object, e.g. {"A":"1","B":"2"}; names and values are
        // not escaped.
        StringBuilder headersStr = new StringBuilder(1024);
        headersStr.append("requestHeaders : ");
        headersStr.append("{");
        for (int i = 0; i < headers.size(); ++i) {
            Header header = headers.get(i);
            if (i > 0) {
                headersStr.append(",");
            }
            headersStr.append("\"");
            headersStr.append(header.getName());
            headersStr.append("\"");
            headersStr.append(":");
            headersStr.append("\"");
            headersStr.append(header.getValue());
            headersStr.append("\"");
        }
        headersStr.append("}");
        HttpLogPrinter.addLog(headersStr.toString());
    }

    private void processResponse(RawResponse response) {
        if (response == null) {
            HttpLogPrinter.addLog("response is null");
            return;
        }
        //响应码
        HttpLogPrinter.addLog("responseCode : ", response.code());
        //响应头
        List<Header> headers = response.headers();
        StringBuilder headersStr = new StringBuilder();
        headersStr.append("responseHeaders : ");
        headersStr.append("{");
        // Unlike the request side, a null header list is tolerated here and logs {}.
        if (headers != null) {
            for (int i = 0; i < headers.size(); ++i) {
                Header header = headers.get(i);
                if (i > 0) {
                    headersStr.append(",");
                }
                headersStr.append("\"");
                headersStr.append(header.getName());
                headersStr.append("\"");
                headersStr.append(":");
                headersStr.append("\"");
                headersStr.append(header.getValue());
                headersStr.append("\"");
            }
        }
        headersStr.append("}");
        HttpLogPrinter.addLog(headersStr.toString());

        HttpLogPrinter.addLog("responseContentLength : ", response.body().contentLength());
        // Records the name of the thread that ran the call.
        HttpLogPrinter.addLog("currentThread : ", Thread.currentThread().getName());
    }
}
