package com.meituan.epassport.manage.forgot.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The signed-in business account as the account manager reads it.
 */
@Keep
public class BizAccountInfo implements Serializable {
    private BizAccount bizAccount;

    public BizAccount getBizAccount() {
        return bizAccount;
    }

    public void setBizAccount(BizAccount bizAccount) {
        this.bizAccount = bizAccount;
    }

    /**
     * The account and the phone it signs in with.
     */
    @Keep
    public static class BizAccount implements Serializable {
        private int id;
        private String login;
        private String name;
        private String loginPhone;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLogin() {
            return login;
        }

        public void setLogin(String login) {
            this.login = login;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLoginPhone() {
            return loginPhone;
        }

        public void setLoginPhone(String loginPhone) {
            this.loginPhone = loginPhone;
        }
    }
}
