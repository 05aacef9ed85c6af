// Stand-in for the Dianping tunnel kit (com.dianping.nvtunnelkit.core): named pools of handler threads.
package com.dianping.nvtunnelkit.core;

import android.os.HandlerThread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HandlerThreadPool {
    private final HandlerThread[] threads;

    private HandlerThreadPool(String name, int size) {
        threads = new HandlerThread[Math.max(1, size)];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new HandlerThread(name + "-" + i);
            threads[i].start();
        }
    }

    public static class Factory {
        private static final Map<String, HandlerThreadPool> pools = new ConcurrentHashMap<>();

        /** Creates the named pool once: one thread if useSingle, else size threads. */
        public static void init(String name, int size, boolean useSingle) {
            pools.computeIfAbsent(name, n -> new HandlerThreadPool(n, useSingle ? 1 : size));
        }
    }
}
