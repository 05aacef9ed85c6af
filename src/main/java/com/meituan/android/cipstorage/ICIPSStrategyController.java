package com.meituan.android.cipstorage;

/** The host's rules for the idle-time storage tasks. */
public interface ICIPSStrategyController {
    boolean enableCacheClean();

    /** Files untouched for at least this many seconds are cleaned. */
    long cacheCleanMinInterval();
}
