/*
 * Package-level constants: one static read/write lock shared by every user of this class, a log
 * tag, directory names under the storage root, and numeric init result codes.
 */
package com.meituan.android.cipstorage;

import java.util.concurrent.locks.ReentrantReadWriteLock;

class CIPConstant {
    static final ReentrantReadWriteLock fileLock = new ReentrantReadWriteLock();
    static final String TAG = "cips_tag";
    static final String ROOT_DIR_COMMONSTORAGE = "cips";
    static final String DIR_LRU = "lru";
    static final String DIR_USER_RELATED_DEFAULT = "user";
    static final String DIR_COMMON = "common";

    /**
     * Init result codes climb from 0 to 500, and the names pair a load step with its success or
     * failure.
     */
    static final int INIT_RESULT_SO_NOT_LOAD = 0;
    static final int INIT_RESULT_SO_APK_SUCCEED = 100;
    static final int INIT_RESULT_SO_FAILED = 300;
    static final int INIT_RESULT_SO_SUCCEED = 350;
    static final int INIT_RESULT_FAILED = 400;
    static final int INIT_RESULT_SUCCEED = 500;
}
