package com.meituan.ssologin.entity;

/**
 * The result the SSO login hands back to the host app, as JSON (field names are the keys the
 * host reads: ssoid, clientId, account, firstLoginType).
 */
public class LoginResult {
    private String ssoid;
    private String clientId;
    private String account;
    private String firstLoginType;

    public LoginResult(String ssoid, String clientId, String account) {
        this(ssoid, clientId, account, null);
    }

    public LoginResult(String ssoid, String clientId, String account, String firstLoginType) {
        this.ssoid = ssoid;
        this.clientId = clientId;
        this.account = account;
        this.firstLoginType = firstLoginType;
    }

    public String getSsoid() {
        return ssoid;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAccount() {
        return account;
    }

    public String getFirstLoginType() {
        return firstLoginType;
    }
}
