/*
 * Saved accounts with their passwords as HistoryAccountInfo, keyed by username. getAllAccounts
 * returns the entries as a map keyed the same way.
 */
package com.meituan.epassport.base.datastore;

import java.util.Map;

public interface IHistoryAccountStore extends IDataStore {

    void addAccount(String username, HistoryAccountInfo info);

    HistoryAccountInfo getAccount(String username);

    void updateAccount(String username, HistoryAccountInfo info);

    void removeAccount(String username);

    int count();

    Map<String, HistoryAccountInfo> getAllAccounts();
}
