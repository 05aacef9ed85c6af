/*
 * Serializable holder of three strings: a name, a legal person's name and a licence number. It can
 * be built empty and filled through setters, or filled at once by the three-argument constructor.
 */
package com.meituan.epassport.manage.customer.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The company details submitted with a qualification.
 */
@Keep
public class CustomerTo implements Serializable {
    private String name;
    private String legalPersonName;
    private String licenseNo;

    /**
     * Leaves all three fields null until the setters run.
     */
    public CustomerTo() {
    }

    /**
     * Arguments go in the order name, legal person, licence number, so swapping two strings
     * compiles but stores them in the wrong fields.
     */
    public CustomerTo(String name, String legalPersonName, String licenseNo) {
        this.name = name;
        this.legalPersonName = legalPersonName;
        this.licenseNo = licenseNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLegalPersonName() {
        return legalPersonName;
    }

    public void setLegalPersonName(String legalPersonName) {
        this.legalPersonName = legalPersonName;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }
}
