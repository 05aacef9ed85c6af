/*
 * Keeps one version number for each of the other four stores, with a getter and a setter for each
 * store.
 */
package com.meituan.epassport.base.datastore;

public interface IVersionStore extends IDataStore {

    int getAccountStoreVersion();

    int getLoginHistoryAccountStoreVersion();

    int getHistoryAccountStoreVersion();

    int getRelatedAccountStoreVersion();

    void setAccountStoreVersion(int version);

    void setLoginHistoryAccountStoreVersion(int version);

    void setHistoryAccountStoreVersion(int version);

    void setRelatedAccountStoreVersion(int version);
}
