// Stand-in for the emulator detector: 1 when Build values name an emulator, else 0.
package com.meituan.android.common.emulatordetection;

import android.os.Build;

public final class EmulatorDetectionProcessor {
    private EmulatorDetectionProcessor() {
    }

    public static int getIsEmulator() {
        String fp = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        boolean emu = fp.startsWith("generic") || fp.contains("emulator") || model.contains("Emulator")
                || model.contains("Android SDK built for") || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
        return emu ? 1 : 0;
    }
}
