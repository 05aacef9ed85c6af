package com.meituan.android.cipstorage;

/** Where a channel's data lives: with the signed-in user's data or apart from it. */
public final class CIPStorageConfig {
    public static final CIPStorageConfig CONFIG_USER_STORAGE = new CIPStorageConfig(true);
    public static final CIPStorageConfig CONFIG_NON_USER_STORAGE = new CIPStorageConfig(false);
    public static final CIPStorageConfig DEFAULT_CONFIG = CONFIG_NON_USER_STORAGE;

    final boolean userRelated;

    private CIPStorageConfig(boolean userRelated) {
        this.userRelated = userRelated;
    }

    String dirName() {
        return userRelated ? CIPConstant.DIR_USER_RELATED_DEFAULT : CIPConstant.DIR_COMMON;
    }
}
