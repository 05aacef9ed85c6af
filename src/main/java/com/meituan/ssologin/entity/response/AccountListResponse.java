/*
 * Holds a JSON reply with a status code, a message and the list of accounts the user may switch
 * to.
 */
package com.meituan.ssologin.entity.response;

import java.util.List;

/**
 * The accounts the logged-in person may switch to.
 */
public class AccountListResponse {
    private int code;
    private String msg;
    /**
     * Null, not empty, when the reply omits data.
     */
    private List<AccountInfo> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<AccountInfo> getData() {
        return data;
    }

    /**
     * One switch target: its ssoid, account name and display name.
     */
    public static class AccountInfo {
        private String ssoid;
        private String account;
        private String name;

        public String getSsoid() {
            return ssoid;
        }

        public String getAccount() {
            return account;
        }

        public String getName() {
            return name;
        }
    }
}
