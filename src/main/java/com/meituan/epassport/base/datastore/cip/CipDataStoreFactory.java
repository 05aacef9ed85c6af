/*
 * Single enum instance that hands out one shared store per data kind. Each store sits in its own
 * nested holder class. The JVM initialises a holder only on first access, so a store, and its CIP
 * instance along with checkUpdate, is created on the first call to its getter and never again.
 * Callers that never request a store never open its storage.
 */
package com.meituan.epassport.base.datastore.cip;

import com.meituan.epassport.base.datastore.IAccountStore;
import com.meituan.epassport.base.datastore.IDataStoreFactory;
import com.meituan.epassport.base.datastore.IHistoryAccountStore;
import com.meituan.epassport.base.datastore.ILoginHistoryAccountStore;
import com.meituan.epassport.base.datastore.IRelatedAccountStore;
import com.meituan.epassport.base.datastore.IVersionStore;

public enum CipDataStoreFactory implements IDataStoreFactory {

    INSTANCE;

    /**
     * Touching AccountStoreHolder.DEFAULT is what constructs CipAccountStore. The other holders
     * follow the same rule for their own store.
     */
    private static class AccountStoreHolder {

        static IAccountStore DEFAULT = new CipAccountStore();

    }

    private static class LoginHistoryAccountStoreHolder {

        static ILoginHistoryAccountStore DEFAULT = new CipLoginHistoryAccountStore();

    }

    private static class HistoryAccountStoreHolder {

        static IHistoryAccountStore DEFAULT = new CipHistoryAccountStore();

    }

    private static class RelatedAccountStoreHolder {

        static IRelatedAccountStore DEFAULT = new CipRelatedAccountStore();

    }

    private static class VersionStoreHolder {

        /**
         * The version store is created lazily too, independent of the other holders.
         */
        static IVersionStore DEFAULT = new CipVersionStore();

    }

    @Override
    public IAccountStore getAccountStore() {
        return AccountStoreHolder.DEFAULT;
    }

    @Override
    public ILoginHistoryAccountStore getLoginHistoryAccountStore() {
        return LoginHistoryAccountStoreHolder.DEFAULT;
    }

    @Override
    public IHistoryAccountStore getHistoryAccountStore() {
        return HistoryAccountStoreHolder.DEFAULT;
    }

    @Override
    public IRelatedAccountStore getRelatedAccountStore() {
        return RelatedAccountStoreHolder.DEFAULT;
    }

    @Override
    public IVersionStore getVersionStore() {
        return VersionStoreHolder.DEFAULT;
    }

}
