// Stand-in for the runtime integrity detector (bit flags: 1 signature, 4 rom, 8 hook, 16 loader): no native checks here, answers 0 (no flag).
package com.meituan.android.common.runtimestatus;

public final class RuntimeDetectProcessor {
    private RuntimeDetectProcessor() {
    }

    public static int getIsUnsafe() {
        return 0;
    }
}
