package com.meituan.epassport.manage.customerv2.model;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * Which verification ways a company or a person may use to find an account, and the legal person's name.
 */
@Keep
public class CategoryInfo implements Serializable {
    private List<String> company;
    private List<String> person;
    private String legalPersonName;
    private boolean hideLegalPersonInfo;

    public List<String> getCompany() {
        return company;
    }

    public void setCompany(List<String> company) {
        this.company = company;
    }

    public List<String> getPerson() {
        return person;
    }

    public void setPerson(List<String> person) {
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
