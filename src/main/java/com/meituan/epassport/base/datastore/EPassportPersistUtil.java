/*
 * Static facade over the stores supplied by a single factory. It covers the signed-in account,
 * related accounts that can be switched to, name/password history entries, a recent-login-name
 * list and per-store version numbers. Login results, whether a TokenBaseModel or a User, are
 * copied field by field into the account store and flushed. Reads rebuild those models from the
 * same fields. switchUser depends on saving the current account before overwriting it. There is no
 * locking, and every call fetches its store afresh from the factory.
 */
package com.meituan.epassport.base.datastore;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.epassport.base.datastore.cip.CipDataStoreFactory;
import com.meituan.epassport.base.network.model.AccessToken;
import com.meituan.epassport.base.network.model.AccountInfo;
import com.meituan.epassport.base.network.model.NeedChangeModel;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * FileName: com.meituan.epassport.base.datastore.EPassportPersistUtil.java
 */
public class EPassportPersistUtil {

    /**
     * Every method in this class reaches its store through this field, so the factory held here
     * decides where all of this data is kept.
     */
    private static IDataStoreFactory sDataStoreFactory = CipDataStoreFactory.INSTANCE;

    public static String getLogin() {
        return sDataStoreFactory.getAccountStore().getLogin();
    }

    public static String getToken() {
        return sDataStoreFactory.getAccountStore().getAccessToken();
    }

    public static String getRefreshToken() {
        return sDataStoreFactory.getAccountStore().getRefreshToken();
    }

    public static String getBizName() {
        return sDataStoreFactory.getAccountStore().getName();
    }

    public static String getContact() {
        return sDataStoreFactory.getAccountStore().getContact();
    }

    public static String getMaskMobile() {
        return sDataStoreFactory.getAccountStore().getMaskMobile();
    }

    public static List<Integer> getBgSources() {
        return sDataStoreFactory.getAccountStore().getBgSources();
    }

    public static int getRefreshIn() {
        return sDataStoreFactory.getAccountStore().getRefreshIn();
    }

    public static int getExpireIn() {
        return sDataStoreFactory.getAccountStore().getExpireIn();
    }

    public static void setAccountName(String account) {
        sDataStoreFactory.getAccountStore().setLogin(account);
    }

    public static void setBizName(String name) {
        sDataStoreFactory.getAccountStore().setName(name);
    }

    public static void setContact(String contact) {
        sDataStoreFactory.getAccountStore().setContact(contact);
    }

    public static void setBgSources(List<Integer> bgSources) {
        sDataStoreFactory.getAccountStore().setBgSources(bgSources);
    }

    public static void setToken(String accessToken) {
        sDataStoreFactory.getAccountStore().setAccessToken(accessToken);
    }

    /**
     * Writes only the four token fields and does not call flush. A null argument throws
     * NullPointerException when getAccessToken is called on it.
     */
    public static void setToken(AccessToken accessToken) {
        IAccountStore accountStore = sDataStoreFactory.getAccountStore();
        accountStore.setAccessToken(accessToken.getAccessToken());
        accountStore.setRefreshToken(accessToken.getRefreshToken());
        accountStore.setExpireIn(accessToken.getExpireIn());
        accountStore.setRefreshIn(accessToken.getRefreshIn());
    }

    /**
     * Each of the three sections is applied only when present. For example, a model carrying only
     * an AccessToken updates the token fields and leaves the stored profile and need-change flags
     * as they were. flush runs once, after all the writes.
     */
    public static void setAccount(TokenBaseModel tokenBaseModel) {
        if (tokenBaseModel == null) {
            return;
        }
        IAccountStore accountStore = sDataStoreFactory.getAccountStore();

        AccountInfo accountInfo = tokenBaseModel.getBizAcct();
        if (accountInfo != null) {
            accountStore.setAccountId(accountInfo.getId());
            accountStore.setLogin(accountInfo.getLogin());
            accountStore.setMaskMobile(accountInfo.getMaskMobile());
            accountStore.setName(accountInfo.getName());
            accountStore.setContact(accountInfo.getContact());
            accountStore.setBgSources(accountInfo.getBgSources());
            // The login-name history is updated here, before the token and flags are written and
            // before flush.
            saveLoginAccountHistory(accountInfo.getLogin());
        }
        AccessToken accessToken = tokenBaseModel.getAccessToken();
        if (accessToken != null) {
            accountStore.setAccessToken(accessToken.getAccessToken());
            accountStore.setRefreshToken(accessToken.getRefreshToken());
            accountStore.setExpireIn(accessToken.getExpireIn());
            accountStore.setRefreshIn(accessToken.getRefreshIn());
        }

        NeedChangeModel needChangeModel = tokenBaseModel.getNeedChange();
        if (needChangeModel != null) {
            accountStore.setNeedChangePassword(needChangeModel.isNeedChangePassword());
            accountStore.setNeedChangeLogin(needChangeModel.isNeedChangeLogin());
            accountStore.setNeedChangeName(needChangeModel.isNeedChangeName());
            accountStore.setNeedChangeContact(needChangeModel.isNeedChangeContact());
            accountStore.setNeedBindMobile(needChangeModel.isNeedBindMobile());
            accountStore.setNeedChangeRepetition(needChangeModel.isNeedChangeRepetition());
        }

        accountStore.flush();
    }

    /**
     * Sets profile and token fields but no need-change flags, so those keep whatever was stored
     * earlier. The login history is updated after flush rather than before it.
     */
    public static void setAccount(User user) {
        if (user == null) {
            return;
        }

        IAccountStore accountStore = sDataStoreFactory.getAccountStore();
        accountStore.setAccountId(user.getBizAcctId());
        accountStore.setLogin(user.getLogin());
        accountStore.setMaskMobile(user.getMaskMobile());
        accountStore.setName(user.getName());
        accountStore.setContact(user.getContact());
        accountStore.setBgSources(user.getBgSources());
        accountStore.setAccessToken(user.getAccessToken());
        accountStore.setRefreshToken(user.getRefreshToken());
        accountStore.setExpireIn(user.getExpireIn());
        accountStore.setRefreshIn(user.getRefreshIn());
        accountStore.flush();

        saveLoginAccountHistory(user.getLogin());
    }

    /**
     * Always returns a model with non-null AccountInfo, AccessToken and NeedChangeModel, even when
     * nothing is stored. Their fields hold whatever the account store returns for missing values.
     */
    public static TokenBaseModel getTokenBaseModel() {
        IAccountStore accountStore = sDataStoreFactory.getAccountStore();

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setId(accountStore.getAccountId());
        accountInfo.setLogin(accountStore.getLogin());
        accountInfo.setMaskMobile(accountStore.getMaskMobile());
        accountInfo.setName(accountStore.getName());
        accountInfo.setContact(accountStore.getContact());
        accountInfo.setBgSources(accountStore.getBgSources());

        AccessToken accessToken = new AccessToken(accountStore.getAccessToken(),
                accountStore.getRefreshToken(),
                accountStore.getExpireIn(),
                accountStore.getRefreshIn());

        NeedChangeModel needChangeModel = new NeedChangeModel();
        needChangeModel.setNeedChangePassword(accountStore.getNeedChangePassword());
        needChangeModel.setNeedChangeLogin(accountStore.getNeedChangeLogin());
        needChangeModel.setNeedChangeName(accountStore.getNeedChangeName());
        needChangeModel.setNeedChangeContact(accountStore.getNeedChangeContact());
        needChangeModel.setNeedBindMobile(accountStore.getNeedBindMobile());
        needChangeModel.setNeedChangeRepetition(accountStore.getNeedChangeRepetition());

        TokenBaseModel tokenBaseModel = new TokenBaseModel();
        tokenBaseModel.setBizAcct(accountInfo);
        tokenBaseModel.setAccessToken(accessToken);
        tokenBaseModel.setNeedChange(needChangeModel);

        return tokenBaseModel;
    }

    /**
     * Builds a fresh User from the account store on each call. Need-change flags are not included,
     * and nothing here checks that anyone is signed in.
     */
    public static User getAccount() {
        User user = new User();
        IAccountStore accountStore = sDataStoreFactory.getAccountStore();
        user.setBizAcctId(accountStore.getAccountId());
        user.setLogin(accountStore.getLogin());
        user.setMaskMobile(accountStore.getMaskMobile());
        user.setName(accountStore.getName());
        user.setContact(accountStore.getContact());
        user.setBgSources(accountStore.getBgSources());
        user.setAccessToken(accountStore.getAccessToken());
        user.setRefreshToken(accountStore.getRefreshToken());
        user.setExpireIn(accountStore.getExpireIn());
        user.setRefreshIn(accountStore.getRefreshIn());
        return user;
    }

    public static void saveRelatedAccount(@NonNull TokenBaseModel account) {
        String accountName = null;
        if (account.getBizAcct() != null) {
            accountName = account.getBizAcct().getLogin();
        }
        // The login name is the key in the related store, so models with no account info or an
        // empty login are skipped.
        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        sDataStoreFactory.getRelatedAccountStore().addAccount(accountName, account);
    }

    public static void saveRelatedAccount(@NonNull User user) {
        // Unlike the TokenBaseModel overload, this does no empty-login check, and user.getLogin()
        // is used as the key as given.
        sDataStoreFactory.getRelatedAccountStore().addAccount(user.getLogin(), user);
    }

    public static User getRelatedAccount(String account) {
        return sDataStoreFactory.getRelatedAccountStore().getAccount(account);
    }

    public static void removeRelatedAccount(String account) {
        sDataStoreFactory.getRelatedAccountStore().removeAccount(account);
    }

    public static Map<String, User> getAllAccounts() {
        // 获取缓存的所有关联账号
        Map<String, User> relatedAccounts = sDataStoreFactory.getRelatedAccountStore().getAllAccounts();

        // 将正在使用的账号也并入关联账号中
        User currentUser = getAccount();
        // Any related entry stored under the same login is replaced by the current account's data
        // in the returned map.
        relatedAccounts.put(currentUser.getLogin(), currentUser);

        return relatedAccounts;
    }

    /**
     * The order is required: the current account is copied into the related store first, then
     * overwritten by user. Reversing the two calls would lose the outgoing account.
     */
    public static void switchUser(User user) {
        saveRelatedAccount(getAccount());
        setAccount(user);
    }

    public static HistoryAccountInfo getHistoryAccount(String name) {
        return sDataStoreFactory.getHistoryAccountStore().getAccount(name);
    }

    /**
     * Returns only the names, as a new list whose order follows the map's key iteration.
     */
    public static List<String> getAllHistoryAccountsByPassword() {
        Map<String, HistoryAccountInfo> all = sDataStoreFactory.getHistoryAccountStore().getAllAccounts();
        return new ArrayList<>(all.keySet());
    }

    public static void saveHistoryAccount(String name, String password) {
        HistoryAccountInfo info = new HistoryAccountInfo(name, password);
        sDataStoreFactory.getHistoryAccountStore().addAccount(name, info);
    }

    public static void removeHistoryAccount(String name) {
        sDataStoreFactory.getHistoryAccountStore().removeAccount(name);
    }

    /**
     * Keeps at most five names, newest first, with no duplicates. With ["a","b","c","d","e"]
     * stored, saving "c" removes it and reinserts it at the front, giving ["c","a","b","d","e"].
     * Saving "f" instead gives six entries, and the cut to five drops "e".
     */
    public static void saveLoginAccountHistory(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        String all = sDataStoreFactory.getLoginHistoryAccountStore().getLoginAccountHistory();
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();

        try {
            // Gson returns null for an empty or null string, so the fallback list below covers the
            // first save.
            List<String> list = gson.fromJson(all, type);
            if (list == null) {
                list = new LinkedList<>();
            }
            // remove(Object) deletes the first matching entry, and since each save removes before
            // adding, at most one copy of a name is ever stored.
            if (list.contains(account)) {
                list.remove(account);
            }
            list.add(0, account);
            if (list.size() > 5) {
                // subList is a view of the longer list, but it is serialized immediately below, so
                // no later change to the backing list can affect what is saved.
                list = list.subList(0, 5);
            }
            String newAll = gson.toJson(list);
            sDataStoreFactory.getLoginHistoryAccountStore().addLoginAccountHistory(newAll);
        } catch (Exception e) {
            LogUtils.error("saveLoginAccountToHistory", e);
        }
    }

    /**
     * Returns null, not an empty list, both when nothing is stored and when parsing fails, so
     * callers must null-check.
     */
    public static List<String> getAllHistoryAccounts() {

        String all = sDataStoreFactory.getLoginHistoryAccountStore().getLoginAccountHistory();

        if (TextUtils.isEmpty(all)) {
            return null;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();

        try {
            return gson.fromJson(all, type);
        } catch (Exception e) {
            LogUtils.error("getAllHistoryAccounts", e);
        }

        return null;
    }

    /**
     * Clears the name/password history store, not the recent-login-name list, which
     * clearLoginHistoryAccounts handles separately.
     */
    public static void clearHistoryAccounts() {
        sDataStoreFactory.getHistoryAccountStore().clear();
    }

    public static void clearLoginHistoryAccounts() {
        sDataStoreFactory.getLoginHistoryAccountStore().clear();
    }

    public static void clearAccount() {
        sDataStoreFactory.getAccountStore().clear();
    }

    public static void clearRelatedAccounts() {
        sDataStoreFactory.getRelatedAccountStore().clear();
    }

    /**
     * The version accessors below only delegate to the factory's version store; each store kind
     * has its own getter/setter pair.
     */
    public static int getAccountStoreVersion() {
        return sDataStoreFactory.getVersionStore().getAccountStoreVersion();
    }

    public static void setAccountStoreVersion(int version) {
        sDataStoreFactory.getVersionStore().setAccountStoreVersion(version);
    }

    public static int getLoginHistoryAccountStoreVersion() {
        return sDataStoreFactory.getVersionStore().getLoginHistoryAccountStoreVersion();
    }

    public static void setLoginHistoryAccountStoreVersion(int version) {
        sDataStoreFactory.getVersionStore().setLoginHistoryAccountStoreVersion(version);
    }

    public static int getHistoryAccountStoreVersion() {
        return sDataStoreFactory.getVersionStore().getHistoryAccountStoreVersion();
    }

    public static void setHistoryAccountStoreVersion(int version) {
        sDataStoreFactory.getVersionStore().setHistoryAccountStoreVersion(version);
    }

    public static int getRelatedAccountStoreVersion() {
        return sDataStoreFactory.getVersionStore().getRelatedAccountStoreVersion();
    }

    public static void setRelatedAccountStoreVersion(int version) {
        sDataStoreFactory.getVersionStore().setRelatedAccountStoreVersion(version);
    }
}
