/*
 * Keeps login history as a single string, added to through addLoginAccountHistory and read back
 * whole.
 */
package com.meituan.epassport.base.datastore;

public interface ILoginHistoryAccountStore extends IDataStore {

    void addLoginAccountHistory(String account_history);

    String getLoginAccountHistory();
}
