/*
 * Versioned store for the signed-in account: profile fields, bg sources, access and refresh tokens
 * with their expireIn and refreshIn values, and needChange and needBind flags. Each setter pairs
 * with a getter of the same field. Version handling, clear and flush come from IDataStore.
 */
package com.meituan.epassport.base.datastore;

import java.util.List;

public interface IAccountStore extends IDataStore {

    void setAccountId(int accountId);

    void setLogin(String login);

    void setMaskMobile(String mobile);

    void setName(String name);

    void setContact(String contact);

    /**
     * Takes a list of ints, matching the bgSources list that User holds.
     */
    void setBgSources(List<Integer> lists);

    void setAccessToken(String token);

    void setRefreshToken(String token);

    void setExpireIn(int time);

    void setRefreshIn(int refreshIn);

    void setNeedChangePassword(boolean needChange);

    void setNeedChangeLogin(boolean needChange);

    void setNeedChangeName(boolean needChange);

    void setNeedChangeContact(boolean needChange);

    void setNeedBindMobile(boolean needBind);

    void setNeedChangeRepetition(boolean needChange);

    int getAccountId();

    String getLogin();

    String getMaskMobile();

    String getName();

    String getContact();

    List<Integer> getBgSources();

    String getAccessToken();

    String getRefreshToken();

    int getExpireIn();

    int getRefreshIn();

    boolean getNeedChangePassword();

    boolean getNeedChangeLogin();

    boolean getNeedChangeName();

    boolean getNeedChangeContact();

    boolean getNeedBindMobile();

    boolean getNeedChangeRepetition();
}
