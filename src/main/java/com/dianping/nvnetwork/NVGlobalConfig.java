package com.dianping.nvnetwork;

/** Switches of the NV layer read at run time. */
public class NVGlobalConfig {
    private static final NVGlobalConfig INSTANCE = new NVGlobalConfig();

    /** Whether the activity lifecycle decides background mode (see NVLifeCycleMonitor). */
    public volatile boolean changeBackModeByCycle = true;

    public static NVGlobalConfig instance() {
        return INSTANCE;
    }
}
