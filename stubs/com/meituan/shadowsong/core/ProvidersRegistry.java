// Stand-in for the ShadowSong tracer's ProvidersRegistry: each registered provider name gets one bit.
package com.meituan.shadowsong.core;

import java.util.ArrayList;
import java.util.List;

public final class ProvidersRegistry {
    private static final List<String> NAMES = new ArrayList<>();

    private ProvidersRegistry() {
    }

    static synchronized void register(String name) {
        if (name != null && !NAMES.contains(name) && NAMES.size() < 31) {
            NAMES.add(name);
        }
    }

    public static synchronized List<String> getRegisteredProviders() {
        return new ArrayList<>(NAMES);
    }

    public static synchronized int getBitMaskFor(List<String> names) {
        int mask = 0;
        if (names != null) {
            for (String name : names) {
                int index = NAMES.indexOf(name);
                if (index >= 0) {
                    mask |= 1 << index;
                }
            }
        }
        return mask;
    }
}
