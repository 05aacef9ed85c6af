/*
 * Stores the version numbers of the account, login-history, history and related-account stores as
 * integers in the "cip_epassport_version" CIP instance. Each getter returns 0 for an unset key.
 * That is the value the other stores' compatible methods treat as needing a migration from shared
 * preferences.
 */
package com.meituan.epassport.base.datastore.cip;

import com.meituan.epassport.base.datastore.IVersionStore;

public class CipVersionStore extends BaseCipStore implements IVersionStore {

    private static final String FILE_NAME = "cip_epassport_version";

    private static final String KEY_ACCOUNT_STORE_VERSION = "account_store_version";

    private static final String KEY_LOGIN_HISTORY_ACCOUNT_STORE_VERSION = "login_history_account_store_version";

    private static final String KEY_HISTORY_ACCOUNT_STORE_VERSION = "history_account_store_version";

    private static final String KEY_RELATIVE_ACCOUNT_STORE_VERSION = "relative_account_store_version";

    CipVersionStore() {
        super("cip_epassport_version");
    }

    @Override
    public int getAccountStoreVersion() {
        // An unset key gives 0, which CipAccountStore.compatible treats as needing migration.
        return cipInstance.getInteger(KEY_ACCOUNT_STORE_VERSION, 0);
    }

    @Override
    public int getLoginHistoryAccountStoreVersion() {
        return cipInstance.getInteger(KEY_LOGIN_HISTORY_ACCOUNT_STORE_VERSION, 0);
    }

    @Override
    public int getHistoryAccountStoreVersion() {
        return cipInstance.getInteger(KEY_HISTORY_ACCOUNT_STORE_VERSION, 0);
    }

    @Override
    public int getRelatedAccountStoreVersion() {
        return cipInstance.getInteger(KEY_RELATIVE_ACCOUNT_STORE_VERSION, 0);
    }

    @Override
    public void setAccountStoreVersion(int version) {
        // Writing the version here is what keeps it from reading as 0 again.
        cipInstance.setInteger(KEY_ACCOUNT_STORE_VERSION, version);
    }

    @Override
    public void setLoginHistoryAccountStoreVersion(int version) {
        cipInstance.setInteger(KEY_LOGIN_HISTORY_ACCOUNT_STORE_VERSION, version);
    }

    @Override
    public void setHistoryAccountStoreVersion(int version) {
        cipInstance.setInteger(KEY_HISTORY_ACCOUNT_STORE_VERSION, version);
    }

    @Override
    public void setRelatedAccountStoreVersion(int version) {
        cipInstance.setInteger(KEY_RELATIVE_ACCOUNT_STORE_VERSION, version);
    }


    @Override
    public int getNewVersion() {
        // This store's own version is fixed at 0 in both directions, and updateVersion discards
        // its argument. No version of this store itself is ever kept.
        return 0;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public void updateVersion(int version) {

    }
}
