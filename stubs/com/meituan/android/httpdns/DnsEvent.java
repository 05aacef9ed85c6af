// Stand-in for the HttpDns event record handed to IDnsListener.
package com.meituan.android.httpdns;

public class DnsEvent {
    public String host;
    public String source;
    public long costMs;

    public DnsEvent(String host, String source, long costMs) {
        this.host = host;
        this.source = source;
        this.costMs = costMs;
    }
}
