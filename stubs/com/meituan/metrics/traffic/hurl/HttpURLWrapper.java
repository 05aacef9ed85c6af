// Stand-in for the Metrics SDK's HttpURLConnection wrapper: the connection is returned as it is (its traffic is not
// tracked).
package com.meituan.metrics.traffic.hurl;

import java.net.URLConnection;

public final class HttpURLWrapper {
    private HttpURLWrapper() {
    }

    public static URLConnection wrapURLConnection(URLConnection connection) {
        return connection;
    }
}
