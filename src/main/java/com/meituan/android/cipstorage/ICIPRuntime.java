package com.meituan.android.cipstorage;

/** The host's answers about the running process that storage asks for. */
public interface ICIPRuntime {
    boolean isMainProcess();
}
