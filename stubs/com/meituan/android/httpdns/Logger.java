// Stand-in for the HttpDns log sink.
package com.meituan.android.httpdns;

public interface Logger {
    void log(String msg);
}
