/*
 * Stores saved credentials as one key per account in the "epassport_cip_history_account" instance.
 * The key is the username and the value is the password string. Reads rebuild a HistoryAccountInfo
 * from that pair. getAllAccounts walks every key and keeps the string values. A stored version of
 * 0 triggers an import from "sp_epassport_history_account".
 */
package com.meituan.epassport.base.datastore.cip;

import android.support.annotation.NonNull;

import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.HistoryAccountInfo;
import com.meituan.epassport.base.datastore.IHistoryAccountStore;

import java.util.HashMap;
import java.util.Map;

/**
 * cip存储当前app历史账号数据
 */

public class CipHistoryAccountStore extends BaseCipStore implements IHistoryAccountStore {

    CipHistoryAccountStore() {
        super("epassport_cip_history_account");
    }

    @Override
    public void addAccount(String username, @NonNull HistoryAccountInfo info) {
        // Only the password is written. Any other field of info is not kept and cannot be read
        // back.
        cipInstance.setString(username, info.getPassword());
    }

    @Override
    public HistoryAccountInfo getAccount(String username) {
        String password = cipInstance.getString(username, "");
        // A username that was never added still yields an object, whose password is "" rather than
        // null.
        return new HistoryAccountInfo(username, password);
    }

    @Override
    public void updateAccount(String username, @NonNull HistoryAccountInfo info) {
        // Writing the same key again simply overwrites it, so update and add behave the same.
        addAccount(username, info);
    }

    @Override
    public void removeAccount(String username) {
        cipInstance.remove(username);
    }


    @Override
    public int count() {
        // This counts every key in the instance, including any non-String value that
        // getAllAccounts skips, so the two results can differ.
        return cipInstance.getAll().size();
    }

    @Override
    @NonNull
    public Map<String, HistoryAccountInfo> getAllAccounts() {
        Map<String, ?> all = cipInstance.getAll();
        if (all == null || all.size() == 0) {
            return new HashMap<>(0);
        }
        Map<String, HistoryAccountInfo> allMap = new HashMap<>();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // Entries whose value is not a String are left out of the map.
            if (entry.getValue() instanceof String) {
                allMap.put(entry.getKey(), new HistoryAccountInfo(entry.getKey(), ((String) entry.getValue())));
            }
        }
        return allMap;
    }

    @Override
    public int getVersion() {
        return EPassportPersistUtil.getHistoryAccountStoreVersion();
    }

    @Override
    public void updateVersion(int version) {
        EPassportPersistUtil.setHistoryAccountStoreVersion(version);
    }

    @Override
    public void compatible(int oldVersion, int newVersion) {
        // Runs only when no version has been recorded. It imports the old file and deletes it in
        // the background.
        if (oldVersion == 0) {
            importFromSp("sp_epassport_history_account");
        }
    }

    @Override
    public int getNewVersion() {
        return 1;
    }

}
