/*
 * Keeps a single string, the login account history, under "history_list" in the
 * "epassport_cip_login_history_account" instance. A stored version of 0 triggers a one-time copy
 * from "account_manager_sp".
 */
package com.meituan.epassport.base.datastore.cip;

import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.CIPStorageSPAdapter;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.ILoginHistoryAccountStore;

/**
 * cip存储当前app登录历史账号数据
 */

public class CipLoginHistoryAccountStore extends BaseCipStore implements ILoginHistoryAccountStore {

    private static final String KEY_LOGIN_HISTORY_LIST = "history_list";

    CipLoginHistoryAccountStore() {
        super("epassport_cip_login_history_account");
    }

    @Override
    public void addLoginAccountHistory(String account_history) {
        // Each call replaces the whole stored string rather than appending to it. Callers must
        // pass the full history.
        cipInstance.setString(KEY_LOGIN_HISTORY_LIST, account_history);
    }

    @Override
    public String getLoginAccountHistory() {
        // Returns "" when nothing has been saved.
        return cipInstance.getString(KEY_LOGIN_HISTORY_LIST, "");
    }


    @Override
    public int getVersion() {
        return EPassportPersistUtil.getLoginHistoryAccountStoreVersion();
    }

    @Override
    public void updateVersion(int version) {
        EPassportPersistUtil.setLoginHistoryAccountStoreVersion(version);
    }

    @Override
    public void compatible(int oldVersion, int newVersion) {
        if (oldVersion == 0) {
            // This imports directly rather than through importFromSp, so there is no log line and
            // the old file is not deleted here. CipAccountStore imports the same file and deletes
            // it.
            CIPStorageSPAdapter.importFromSP(cipInstance, CIPStorageConfig.DEFAULT_CONFIG, "account_manager_sp");
        }
    }

    @Override
    public int getNewVersion() {
        return 1;
    }

}
