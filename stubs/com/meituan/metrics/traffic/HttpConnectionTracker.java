// Stand-in for the Metrics SDK's HttpConnectionTracker: gathers one request's headers and sizes, counts the
// response body as it is read, and hands the record to MetricsTrafficManager at its end or on error.
package com.meituan.metrics.traffic;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class HttpConnectionTracker {
    private final TrafficRecord record;
    private final MetricsTrafficManager manager;
    private boolean done;

    HttpConnectionTracker(String url, MetricsTrafficManager manager) {
        this.record = new TrafficRecord(url);
        this.manager = manager;
    }

    public void trackRequest(String method, Map<String, List<String>> headers) {
        record.method = method;
        if (headers != null) {
            record.requestHeaders.putAll(headers);
        }
    }

    public void reportRequestBody(long size) {
        record.requestBodySize = size;
    }

    public void reportDetail(TrafficRecord.Detail detail) {
        record.detail = detail;
    }

    public void trackResponse(int code, String message, Map<String, List<String>> headers) {
        record.responseCode = code;
        record.responseMessage = message;
        if (headers != null) {
            record.responseHeaders.putAll(headers);
        }
    }

    public InputStream trackResponseBody(InputStream body) {
        if (body == null) {
            finish();
            return null;
        }
        return new FilterInputStream(body) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                if (b < 0) {
                    finish();
                } else {
                    count(1);
                }
                return b;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int n = super.read(buffer, offset, length);
                if (n < 0) {
                    finish();
                } else {
                    count(n);
                }
                return n;
            }

            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    finish();
                }
            }
        };
    }

    public void error(Exception e) {
        synchronized (this) {
            record.error = e;
        }
        finish();
    }

    private synchronized void count(long n) {
        record.responseBodySize += n;
    }

    private void finish() {
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
        }
        if (manager != null) {
            manager.onTraffic(record);
        }
    }
}
