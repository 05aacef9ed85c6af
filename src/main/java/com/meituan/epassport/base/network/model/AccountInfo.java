/*
 * Gson-filled bean for the account inside a sign-in result (TokenBaseModel.bizAcct); every field
 * has a getter and a setter, and no value is checked.
 */
package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in business account.
 */
@Keep
public class AccountInfo implements Serializable {
    /**
     * Int id, so an id missing from the JSON reads as 0.
     */
    private int id;
    private String login;
    private String maskMobile;
    private String name;
    private String contact;
    /**
     * Integer codes of the business sources; null when the server omits the list, so callers must
     * check it before iterating.
     */
    private List<Integer> bgSources;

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

    public String getMaskMobile() {
        return maskMobile;
    }

    public void setMaskMobile(String maskMobile) {
        this.maskMobile = maskMobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<Integer> getBgSources() {
        return bgSources;
    }

    public void setBgSources(List<Integer> bgSources) {
        this.bgSources = bgSources;
    }
}
