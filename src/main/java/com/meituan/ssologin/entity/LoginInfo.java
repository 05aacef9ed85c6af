package com.meituan.ssologin.entity;

/**
 * The logged-in session held in memory: the tgc (ticket-granting cookie value) in clear.
 */
public class LoginInfo {
    private static final LoginInfo INSTANCE = new LoginInfo();
    private String tgc = "";

    private LoginInfo() {
    }

    public static LoginInfo getInstance() {
        return INSTANCE;
    }

    public String getTgc() {
        return tgc;
    }

    public void setTgc(String tgc) {
        this.tgc = tgc == null ? "" : tgc;
    }
}
