// Stand-in for the Metrics SDK's ReflectWrapper: an interceptor, loaded by name, that attaches itself to a client.
package com.meituan.metrics.traffic.reflection;

public interface ReflectWrapper {
    void onWrapper(Object object);
}
