// Stand-in for the ShadowSong tracer's BaseTraceProvider: a named source of trace data; its names go into the
// ProvidersRegistry. No data is recorded.
package com.meituan.shadowsong.core;

public abstract class BaseTraceProvider {
    protected BaseTraceProvider(String... names) {
        for (String name : names) {
            ProvidersRegistry.register(name);
        }
    }
}
