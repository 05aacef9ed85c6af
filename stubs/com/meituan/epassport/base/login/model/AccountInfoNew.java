// Stand-in for the EPassport SDK's account sign-in form: login name, password, whether to remember it, and the fields posted to the account server.
package com.meituan.epassport.base.login.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AccountInfoNew implements Serializable {
    private final String login;
    private final String password;
    private final boolean rememberPassword;
    private final int authorityStatus;
    private final boolean hasAuthorityStatus;

    public AccountInfoNew(String login, String password, boolean rememberPassword) {
        this.login = login;
        this.password = password;
        this.rememberPassword = rememberPassword;
        this.authorityStatus = 0;
        this.hasAuthorityStatus = false;
    }

    public AccountInfoNew(String login, String password, boolean rememberPassword, int authorityStatus) {
        this.login = login;
        this.password = password;
        this.rememberPassword = rememberPassword;
        this.authorityStatus = authorityStatus;
        this.hasAuthorityStatus = true;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public boolean isRememberPassword() {
        return rememberPassword;
    }

    public Map<String, String> createPostMap() {
        Map<String, String> map = new HashMap<>();
        map.put("login", login);
        map.put("password", password);
        map.put("remember_password", String.valueOf(rememberPassword));
        if (hasAuthorityStatus) {
            map.put("authority_status", String.valueOf(authorityStatus));
        }
        return map;
    }
}
