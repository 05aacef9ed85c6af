package com.meituan.android.cipstorage;

import java.util.Map;

/** Told what the storage cleaners removed. */
public interface ICIPReporter {
    void reportCleanRecord(String type, long size, Map<String, Object> extra);
}
