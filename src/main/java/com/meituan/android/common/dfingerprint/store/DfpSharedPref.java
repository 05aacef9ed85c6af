/*
 * Process-wide singleton over the fingerprint's preferences file. It holds the stored id, its
 * expiry and the last store-sync time under fixed keys, and missing values read as "" and -1.
 */
package com.meituan.android.common.dfingerprint.store;

import android.content.Context;

import com.meituan.android.common.dfingerprint.interfaces.IDFPBase;

/** The fingerprint's own preferences: the stored id, its expiry and when the stores were last synced. */
public class DfpSharedPref extends BaseSharedPref {
    private static final String NAME = "mtdfp_pref";
    private static final String KEY_DFP = "dfp_id";
    private static final String KEY_EXP = "dfp_exp_time";
    private static final String KEY_LAST_SYNC = "dfp_last_sync_time";
    private static volatile DfpSharedPref instance;

    private DfpSharedPref(Context context) {
        super(context, NAME);
    }

    /**
     * Returns null when the manager or its context is missing. Otherwise it builds the single
     * instance once, using double-checked locking on the volatile field, from the application
     * context. Every later manager gets that same instance.
     */
    public static DfpSharedPref getInstance(IDFPBase manager) {
        if (manager == null || manager.getContext() == null) {
            return null;
        }
        if (instance == null) {
            synchronized (DfpSharedPref.class) {
                if (instance == null) {
                    instance = new DfpSharedPref(manager.getContext().getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getDfp() {
        return readString(KEY_DFP);
    }

    public void setDfp(String dfp) {
        writeString(KEY_DFP, dfp);
    }

    public long getExpTime() {
        return readLong(KEY_EXP);
    }

    public void setExpTime(long expTime) {
        writeLong(KEY_EXP, expTime);
    }

    public long getLastSyncTime() {
        return readLong(KEY_LAST_SYNC);
    }

    public void setLastSyncTime(long time) {
        writeLong(KEY_LAST_SYNC, time);
    }
}
