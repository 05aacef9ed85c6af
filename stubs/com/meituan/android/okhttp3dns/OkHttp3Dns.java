// Stand-in for the HttpDns adapter for OkHttp 3: resolves through the system resolver and reports each lookup to the listener and logger.
package com.meituan.android.okhttp3dns;

import android.content.Context;

import com.meituan.android.httpdns.DnsEvent;
import com.meituan.android.httpdns.IDnsListener;
import com.meituan.android.httpdns.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class OkHttp3Dns implements Dns {
    private final List<String> hostList;
    private final IDnsListener listener;
    private final Logger logger;

    private OkHttp3Dns(Builder b) {
        hostList = b.hostList;
        listener = b.listener;
        logger = b.logger;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        long start = System.currentTimeMillis();
        List<InetAddress> result = Dns.SYSTEM.lookup(hostname);
        if (logger != null) logger.log("lookup " + hostname + " -> " + result);
        if (listener != null) listener.onNotify(new DnsEvent(hostname, "system", System.currentTimeMillis() - start));
        return result;
    }

    public static class Builder {
        private List<String> hostList;
        private IDnsListener listener;
        private Logger logger;

        public Builder setHostList(List<String> hostList) {
            this.hostList = hostList;
            return this;
        }

        public Builder setIDnsListener(IDnsListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public OkHttp3Dns build(Context context) {
            return new OkHttp3Dns(this);
        }
    }
}
