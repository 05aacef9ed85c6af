package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Account information fetched with a token alone (sign-in without a password).
 */
@Keep
public class NoSecretDataModel extends DataBaseModel {
    private NoSecretAccountInfo bizAccount;

    public NoSecretAccountInfo getBizAccount() {
        return bizAccount;
    }

    public void setBizAccount(NoSecretAccountInfo bizAccount) {
        this.bizAccount = bizAccount;
    }

    /**
     * Static nested, so Gson can build it without an outer instance; it has only getters, so only
     * deserialization fills it.
     */
    @Keep
    public static class NoSecretAccountInfo implements Serializable {
        /**
         * id is 0 and the strings are null for any field the JSON omits.
         */
        private int id;
        private String login;
        private String name;
        private String contact;
        private String loginPhone;

        public int getId() {
            return id;
        }

        public String getLogin() {
            return login;
        }

        public String getName() {
            return name;
        }

        public String getContact() {
            return contact;
        }

        public String getLoginPhone() {
            return loginPhone;
        }
    }
}
