package com.meituan.android.common.mtguard.wtscore.plugin.detection;

/** Which environment EnvCheck asks the native bridge about. */
public enum Env {
    VIRTUAL_APP(1);

    public final int value;

    Env(int value) {
        this.value = value;
    }
}
