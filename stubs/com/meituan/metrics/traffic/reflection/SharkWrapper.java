// Stand-in for the Metrics SDK's Shark (Dianping network service) wrapper: Shark traffic is not tracked; the builder
// is left as it is.
package com.meituan.metrics.traffic.reflection;

import android.util.Log;

public final class SharkWrapper {
    private SharkWrapper() {
    }

    public static void addInterceptorToBuilder(Object builder) {
        Log.d("SharkWrapper", "no metrics interceptor for " + builder);
    }
}
