/*
 * Serializable, @Keep-annotated description of one account entry: its ticket, login, name,
 * last-login time as an unparsed string, extra data, business lines and a master flag. Two
 * accessor pairs, getLasLoginTime/setLasLoginTime and getLastLoginTime/setLastLoginTime, read and
 * write the same lastLoginTime field, so either spelling sees the other's writes.
 */
package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class NeedAcctSwitch implements Serializable{
    private String ticket;
    private String login;
    private String name;
    private String lastLoginTime;
    private List<AccountExData> exData;
    private List<String> bizLines;
    /**
     * Primitive boolean, so it reads false unless the constructor or setMaster sets it.
     */
    private boolean master;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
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

    /**
     * Same field as getLastLoginTime; the two pairs are interchangeable aliases.
     */
    public String getLasLoginTime() {
        return lastLoginTime;
    }

    public void setLasLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public List<String> getBizLines() {
        return bizLines;
    }

    public void setBizLines(List<String> bizLines) {
        this.bizLines = bizLines;
    }

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }


    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public List<AccountExData> getExData() {
        return exData;
    }

    public void setExData(List<AccountExData> exData) {
        this.exData = exData;
    }

    /**
     * Sets every field except exData, which stays null until setExData is called. The class
     * declares no other constructor, so each instance needs these six values up front.
     */
    public NeedAcctSwitch(String ticket, String login, String name, String lastLoginTime, List<String> bizLines, boolean master) {
        this.ticket= ticket;
        this.login = login;
        this.name = name;
        this.lastLoginTime = lastLoginTime;
        this.bizLines = bizLines;
        this.master = master;
    }
}
