// Stand-in for the fingerprint SDK's log: writes to android.util.Log.
package com.meituan.android.common.dfingerprint.utils.log;

import android.util.Log;

public final class DFPLog {
    private DFPLog() {
    }

    public static void error(Throwable e) {
        Log.e("DFPLog", String.valueOf(e), e);
    }
}
