// Stand-in for the ShadowSong tracer's TraceOrchestrator: holds the providers, controllers and the trace folder
// (files/shadowsong); traces are never recorded, so the folder stays empty.
package com.meituan.shadowsong.core;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.meituan.shadowsong.logger.FileManager;

import java.io.File;

public final class TraceOrchestrator {
    private static volatile TraceOrchestrator instance;

    private final FileManager fileManager;
    private final SparseArray<TraceController> controllers;

    private TraceOrchestrator(File folder, SparseArray<TraceController> controllers) {
        this.fileManager = new FileManager(folder);
        this.controllers = controllers;
    }

    public static synchronized void initialize(Context context, Object config, String processName, boolean isMainProcess,
            BaseTraceProvider[] providers, SparseArray<TraceController> controllers, Object listener) {
        if (instance != null) {
            return;
        }
        File folder = new File(context.getApplicationContext().getFilesDir(), "shadowsong");
        instance = new TraceOrchestrator(folder, controllers);
        Log.i("ShadowSong", "initialized for " + processName + " with "
                + (providers == null ? 0 : providers.length) + " providers (no tracing)");
    }

    /** The orchestrator made by initialize; throws if initialize has not run. */
    public static TraceOrchestrator get() {
        TraceOrchestrator current = instance;
        if (current == null) {
            throw new IllegalStateException("TraceOrchestrator not initialized");
        }
        return current;
    }

    public FileManager getFileManager() {
        return fileManager;
    }
}
