package com.meituan.epassport.manage.customerv2.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Which verification ways a company or a person may use to find an account, and the legal person's name.
 */
@Keep
public class CategoryInfo implements Serializable {
    private String[] company;
    private String[] person;
    private String legalPersonName;
    private boolean hideLegalPersonInfo;

    public String[] getCompany() {
        return company;
    }

    public void setCompany(String[] company) {
        this.company = company;
    }

    public String[] getPerson() {
        return person;
    }

    public void setPerson(String[] person) {
        this.person = person;
    }

    public String getLegalPersonName() {
        return legalPersonName;
    }

    public void setLegalPersonName(String legalPersonName) {
        this.legalPersonName = legalPersonName;
    }

    public boolean isHideLegalPersonInfo() {
        return hideLegalPersonInfo;
    }

    public void setHideLegalPersonInfo(boolean hideLegalPersonInfo) {
        this.hideLegalPersonInfo = hideLegalPersonInfo;
    }
}
