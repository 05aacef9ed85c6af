/*
 * Maps three priority levels to android.os.Process thread priority values, where a lower number
 * means higher priority.
 */
package com.sankuai.android.jarvis;

import android.os.Process;

/**
 * Process-level priority a pooled task runs at.
 */
public enum JarvisThreadPriority {
    PRIORITY_HIGH(Process.THREAD_PRIORITY_DISPLAY),
    PRIORITY_DEFAULT(Process.THREAD_PRIORITY_DEFAULT),
    PRIORITY_BACKGROUND(Process.THREAD_PRIORITY_BACKGROUND);

    private final int threadPriority;

    JarvisThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    public int getThreadPriority() {
        return threadPriority;
    }
}
