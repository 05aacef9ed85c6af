/*
 * Maps each username to the JSON text of a User in the "epassport_cip_related_account" instance.
 * Both add overloads end in the same write, and a TokenBaseModel is first converted with
 * AccountUtils.tokenToUser. Reads parse the JSON back with GsonUtil. getAllAccounts drops any
 * value that is not a String or does not parse. A stored version of 0 triggers an import from
 * "sp_epassport_related_account".
 */
package com.meituan.epassport.base.datastore.cip;

import android.support.annotation.NonNull;

import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.IRelatedAccountStore;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.utils.AccountUtils;
import com.meituan.epassport.base.utils.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * cip存储当前app关联账号数据
 */

public class CipRelatedAccountStore extends BaseCipStore implements IRelatedAccountStore {

    CipRelatedAccountStore() {
        super("epassport_cip_related_account");
    }

    @Override
    public void addAccount(String username, @NonNull TokenBaseModel model) {
        // The token model is turned into a User, so both overloads store the same JSON shape.
        User user = AccountUtils.tokenToUser(model);
        cipInstance.setString(username, GsonUtil.toJson(user));
    }

    @Override
    public void addAccount(String username, @NonNull User user) {
        cipInstance.setString(username, GsonUtil.toJson(user));
    }

    @Override
    public User getAccount(String username) {
        String userJson = cipInstance.getString(username, "");
        // Unlike getAllAccounts, this passes the raw value, "" when missing, straight to fromJson
        // with no null check.
        return GsonUtil.fromJson(userJson, User.class);
    }

    @Override
    public void updateAccount(String username, @NonNull TokenBaseModel model) {
        // Both update overloads rewrite the key, so update and add behave the same.
        addAccount(username, model);
    }

    @Override
    public void updateAccount(String username, @NonNull User user) {
        addAccount(username, user);
    }

    @Override
    public void removeAccount(String username) {
        cipInstance.remove(username);
    }

    @Override
    public int count() {
        // This counts every key, including entries that getAllAccounts drops because they are not
        // Strings or parse to null.
        return cipInstance.getAll().size();
    }

    @Override
    @NonNull
    public Map<String, User> getAllAccounts() {
        Map<String, ?> all = cipInstance.getAll();
        if (all == null || all.size() == 0) {
            return new HashMap<>(0);
        }
        Map<String, User> allMap = new HashMap<>();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (entry.getValue() instanceof String) {
                User user = GsonUtil.fromJson((String) entry.getValue(), User.class);
                // Values that do not parse into a User are skipped rather than put into the map as
                // null.
                if (user != null) {
                    allMap.put(entry.getKey(), user);
                }
            }
        }
        return allMap;
    }

    @Override
    public int getVersion() {
        return EPassportPersistUtil.getRelatedAccountStoreVersion();
    }

    @Override
    public void updateVersion(int version) {
        EPassportPersistUtil.setRelatedAccountStoreVersion(version);
    }

    @Override
    public void compatible(int oldVersion, int newVersion) {
        // Runs only when no version has been recorded. It copies the old preferences file and
        // deletes it in the background.
        if (oldVersion == 0) {
            importFromSp("sp_epassport_related_account");
        }
    }

    @Override
    public int getNewVersion() {
        return 1;
    }
}
