// Stand-in for the older EPassport SDK's remembered login of an account (name and saved password).
package com.meituan.epassport.modules.login.model;

import java.io.Serializable;

public class AccountSavingInfo implements Serializable {
    private String login;
    private String password;
    private int rememberPwd;

    public AccountSavingInfo() {
    }

    public AccountSavingInfo(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Non-zero when the password was saved at the user's request. */
    public int getRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(int rememberPwd) {
        this.rememberPwd = rememberPwd;
    }
}
