package com.dianping.horai.base.initapplication;

/**
 * The signed-in account as the embedding app knows it.
 */
public interface IAccountProvider {

    default String getAccountId() {
        return "";
    }

    default String getAccountName() {
        return "";
    }

    String getToken();

    String getLoginToken();

    boolean isLogin();

    int loginType();

    void logout(String schema, int loginType);

    void login(String schema);

    boolean isFreeLogin();
}
