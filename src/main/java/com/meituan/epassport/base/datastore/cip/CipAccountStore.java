/*
 * Keeps the logged-in account's fields under fixed keys in the "epassport_cip_account" CIP
 * instance. Each setter writes one key and each getter reads it back. Missing keys give 0, "" or
 * false. The access token is the only field stored through the inherited encrypt, and it is read
 * back through decrypt. The background-source list is stored as JSON text. Its version number
 * lives in EPassportPersistUtil, and a stored version of 0 triggers a one-time import from the
 * "account_manager_sp" preferences file.
 */
package com.meituan.epassport.base.datastore.cip;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.IAccountStore;
import com.meituan.epassport.base.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CipAccountStore extends BaseCipStore implements IAccountStore {

    private static final String KEY_ACCT_ID = "account_id";

    private static final String KEY_LOGIN = "account_login";

    private static final String KEY_NAME = "account_name";

    /**
     * Holds the encrypted form of the access token. The refresh token under KEY_REFRESH_TOKEN is
     * stored as given.
     */
    private static final String KEY_TOKEN_ENCRYPT = "account_token_encrypt";

    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    private static final String KEY_EXPIRE_IN = "expire_in";

    private static final String KEY_REFRESH_IN = "refresh_in";

    private static final String KEY_NEED_CHANGE_PASSWORD = "need_change_password";

    private static final String KEY_NEED_CHANGE_LOGIN = "need_change_login";

    private static final String KEY_MASK_MOBILE = "account_mask_mobile";

    private static final String KEY_CONTACT = "account_contact";

    private static final String KEY_NEED_CHANGE_NAME = "need_change_name";

    private static final String KEY_NEED_CHANGE_REPETITION = "need_change_repetition";

    private static final String KEY_NEED_CHANGE_CONTACT = "need_change_contact";

    private static final String KEY_NEED_BIND_MOBILE = "need_bind_mobile";

    private static final String KEY_BG_SOURCE_LIST = "bg_source_list";

    /**
     * Package-private, so instances come from CipDataStoreFactory, which keeps one per process.
     */
    CipAccountStore() {
        super("epassport_cip_account");
    }

    @Override
    public void setAccountId(int accountId) {
        cipInstance.setInteger(KEY_ACCT_ID, accountId);
    }

    @Override
    public void setLogin(String login) {
        cipInstance.setString(KEY_LOGIN, login);
    }

    @Override
    public void setMaskMobile(String mobile) {
        cipInstance.setString(KEY_MASK_MOBILE, mobile);
    }

    @Override
    public void setName(String name) {
        cipInstance.setString(KEY_NAME, name);
    }

    @Override
    public void setContact(String contact) {
        cipInstance.setString(KEY_CONTACT, contact);
    }

    @Override
    public void setBgSources(List<Integer> lists) {
        // The list is serialised with GsonUtil. For example, [1, 2] is stored as the string
        // "[1,2]" and parsed back by getBgSources.
        cipInstance.setString(KEY_BG_SOURCE_LIST, GsonUtil.toJson(lists));
    }

    @Override
    public void setAccessToken(String token) {
        // The token is encrypted before the write, so the raw value under this key is never the
        // token itself. getAccessToken must keep using decrypt to match.
        cipInstance.setString(KEY_TOKEN_ENCRYPT, encrypt(token));
    }

    @Override
    public void setRefreshToken(String token) {
        cipInstance.setString(KEY_REFRESH_TOKEN, token);
    }

    @Override
    public void setExpireIn(int time) {
        cipInstance.setInteger(KEY_EXPIRE_IN, time);
    }

    @Override
    public void setRefreshIn(int refreshIn) {
        cipInstance.setInteger(KEY_REFRESH_IN, refreshIn);
    }

    @Override
    public void setNeedChangePassword(boolean needChange) {
        cipInstance.setBoolean(KEY_NEED_CHANGE_PASSWORD, needChange);
    }

    @Override
    public void setNeedChangeLogin(boolean needChange) {
        cipInstance.setBoolean(KEY_NEED_CHANGE_LOGIN, needChange);
    }

    @Override
    public void setNeedChangeName(boolean needChange) {
        cipInstance.setBoolean(KEY_NEED_CHANGE_NAME, needChange);
    }

    @Override
    public void setNeedChangeContact(boolean needChange) {
        cipInstance.setBoolean(KEY_NEED_CHANGE_CONTACT, needChange);
    }

    @Override
    public void setNeedBindMobile(boolean needBind) {
        cipInstance.setBoolean(KEY_NEED_BIND_MOBILE, needBind);
    }

    @Override
    public void setNeedChangeRepetition(boolean needChange) {
        cipInstance.setBoolean(KEY_NEED_CHANGE_REPETITION, needChange);
    }

    @Override
    public int getAccountId() {
        return cipInstance.getInteger(KEY_ACCT_ID, 0);
    }

    @Override
    public String getLogin() {
        return cipInstance.getString(KEY_LOGIN, "");
    }

    @Override
    public String getMaskMobile() {
        return cipInstance.getString(KEY_MASK_MOBILE, "");
    }

    @Override
    public String getName() {
        return cipInstance.getString(KEY_NAME, "");
    }

    @Override
    public String getContact() {
        return cipInstance.getString(KEY_CONTACT, "");
    }

    @Override
    public List<Integer> getBgSources() {
        // With no stored value, this mutable empty ArrayList is what the method returns.
        List<Integer> list = new ArrayList<>();
        String lists = cipInstance.getString(KEY_BG_SOURCE_LIST, "");
        if (!TextUtils.isEmpty(lists)) {
            // The JSON text is parsed back into a List<Integer>. For example, "[3,7]" yields a
            // list holding 3 and 7.
            list = GsonUtil.fromJson(lists, new TypeToken<List<Integer>>() {
            }.getType());
        }
        // If parsing yields null, the caller gets Collections.emptyList(), which cannot be
        // modified. That differs from the mutable list returned when nothing was stored.
        return list == null ? Collections.<Integer>emptyList() : list;
    }

    @Override
    public String getAccessToken() {
        // The stored ciphertext goes through the inherited decrypt. An absent key passes "" to it.
        return decrypt(cipInstance.getString(KEY_TOKEN_ENCRYPT, ""));
    }

    @Override
    public String getRefreshToken() {
        return cipInstance.getString(KEY_REFRESH_TOKEN, "");
    }

    @Override
    public int getExpireIn() {
        return cipInstance.getInteger(KEY_EXPIRE_IN, 0);
    }

    @Override
    public int getRefreshIn() {
        return cipInstance.getInteger(KEY_REFRESH_IN, 0);
    }

    @Override
    public boolean getNeedChangePassword() {
        return cipInstance.getBoolean(KEY_NEED_CHANGE_PASSWORD, false);
    }

    @Override
    public boolean getNeedChangeLogin() {
        return cipInstance.getBoolean(KEY_NEED_CHANGE_LOGIN, false);
    }

    @Override
    public boolean getNeedChangeName() {
        return cipInstance.getBoolean(KEY_NEED_CHANGE_NAME, false);
    }

    @Override
    public boolean getNeedChangeContact() {
        return cipInstance.getBoolean(KEY_NEED_CHANGE_CONTACT, false);
    }

    @Override
    public boolean getNeedBindMobile() {
        return cipInstance.getBoolean(KEY_NEED_BIND_MOBILE, false);
    }

    @Override
    public boolean getNeedChangeRepetition() {
        return cipInstance.getBoolean(KEY_NEED_CHANGE_REPETITION, false);
    }

    @Override
    public int getVersion() {
        // This store holds no version key of its own; the number is read through
        // EPassportPersistUtil.
        return EPassportPersistUtil.getAccountStoreVersion();
    }

    @Override
    public void updateVersion(int version) {
        EPassportPersistUtil.setAccountStoreVersion(version);
    }

    @Override
    public void compatible(int oldVersion, int newVersion) {
        // A version of 0 means none has been recorded. getAllHistoryAccounts is called and its
        // result is discarded before the import. The import then copies account_manager_sp into
        // this store and deletes the file in the background. CipLoginHistoryAccountStore imports
        // the same file without deleting it.
        if (oldVersion == 0) {
            EPassportPersistUtil.getAllHistoryAccounts();
            importFromSp("account_manager_sp");
        }
    }

    @Override
    public int getNewVersion() {
        // The target version is 1. Only a stored 0 makes compatible do any work.
        return 1;
    }
}
