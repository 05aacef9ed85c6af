package com.meituan.android.mtnb;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shared pieces of the JS-native bridge. */
public final class MTNB {
    private MTNB() {
    }

    /** The pool that runs commands' delayed work. */
    public static final class ThreadPool {
        private static final ThreadPool INSTANCE = new ThreadPool();
        private final ExecutorService executor = Executors.newCachedThreadPool();

        private ThreadPool() {
        }

        public static ThreadPool getInstance() {
            return INSTANCE;
        }

        public void execute(Runnable runnable) {
            executor.execute(runnable);
        }
    }
}
