// Stand-in for the HttpDns event listener.
package com.meituan.android.httpdns;

public interface IDnsListener {
    void onNotify(DnsEvent event);
}
