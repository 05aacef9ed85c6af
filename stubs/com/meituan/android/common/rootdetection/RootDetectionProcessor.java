// Stand-in for the root/malware detector: no malware scan here, answers 0 (none found).
package com.meituan.android.common.rootdetection;

public final class RootDetectionProcessor {
    private RootDetectionProcessor() {
    }

    public static int getHasMalWare() {
        return 0;
    }
}
