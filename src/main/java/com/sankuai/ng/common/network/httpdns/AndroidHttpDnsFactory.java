/*
 * Supplies the OkHttp Dns resolver used on Android. buildDns, a hook inherited from
 * AbstractHttpdnsFactory, assembles an OkHttp3Dns that is limited to the provider's host white
 * list and bound to the Context passed to the constructor. DNS events are serialized to JSON and,
 * like the library's own log lines, written to the info log under the "HttpDns" tag.
 */
package com.sankuai.ng.common.network.httpdns;

import android.content.Context;

import com.meituan.android.httpdns.DnsEvent;
import com.meituan.android.httpdns.IDnsListener;
import com.meituan.android.httpdns.Logger;
import com.meituan.android.okhttp3dns.OkHttp3Dns;
import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.network.dns.AbstractHttpdnsFactory;
import com.sankuai.ng.common.network.dns.IHttpDnsProvider;
import com.sankuai.ng.commonutils.GsonUtils;

import java.util.Collections;

import okhttp3.Dns;

/**
 * 安卓平台适用的HttpDns
 *
 */
public class AndroidHttpDnsFactory extends AbstractHttpdnsFactory {

    private Context context;

    public AndroidHttpDnsFactory(IHttpDnsProvider provider, Context context) {
        super(provider);
        this.context = context;
    }

    @Override
    protected Dns buildDns() {
        // The white list is wrapped read-only, so the resolver cannot change the provider's list
        // through it. A null list from the provider makes unmodifiableList throw a
        // NullPointerException.
        OkHttp3Dns okDns = new OkHttp3Dns.Builder()
                .setHostList(Collections.unmodifiableList(provider.getHostWhiteList()))
                .setIDnsListener(new IDnsListener() {
                    @Override
                    public void onNotify(DnsEvent event) {
                        LogHelper.i("HttpDns", GsonUtils.toJson(event));
                    }
                })
                .setLogger(new Logger() {
                    @Override
                    public void log(String s) {
                        LogHelper.i("HttpDns", s);
                    }
                })
                .build(context);

        return okDns;
    }
}
