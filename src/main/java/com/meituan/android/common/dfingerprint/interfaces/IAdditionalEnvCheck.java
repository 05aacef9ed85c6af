package com.meituan.android.common.dfingerprint.interfaces;

/** Checks of the running environment that the host app adds to the collected fingerprint info. */
public interface IAdditionalEnvCheck {
    boolean isProxy();

    boolean rom();

    boolean loader();

    boolean hook();

    boolean sandbox();

    boolean sig();

    boolean emu();

    int uiAutomatorCounts();

    String accInfos();

    boolean accStatus();

    int hasMal();

    boolean root();

    boolean debug();
}
