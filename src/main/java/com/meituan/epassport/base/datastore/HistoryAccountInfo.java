package com.meituan.epassport.base.datastore;

/**
 * An account name with the password saved for it on this device.
 */
public class HistoryAccountInfo {

    private String username;
    private String password;

    public HistoryAccountInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
