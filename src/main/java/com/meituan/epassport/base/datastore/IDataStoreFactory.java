/*
 * Gives access to each of the five account data stores, one getter per store.
 */
package com.meituan.epassport.base.datastore;

public interface IDataStoreFactory {

    IAccountStore getAccountStore();

    ILoginHistoryAccountStore getLoginHistoryAccountStore();

    IHistoryAccountStore getHistoryAccountStore();

    IRelatedAccountStore getRelatedAccountStore();

    IVersionStore getVersionStore();
}
