/*
 * Common contract of the account stores: a saved version, the new version, a compatible hook
 * called with both, plus clear and flush.
 */
package com.meituan.epassport.base.datastore;

public interface IDataStore {

    int getVersion();

    void updateVersion(int version);

    int getNewVersion();

    /**
     * Receives the old and new version numbers.
     */
    void compatible(int oldVersion, int newVersion);

    void clear();

    void flush();
}
