/*
 * Serializable holder of three strings read from a licence: name, legal person and number. Each is
 * null until set.
 */
package com.meituan.epassport.manage.customer.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * What was read from a business licence image.
 */
@Keep
public class RecognizeLicenseInfo implements Serializable {
    private String name;
    private String legalPerson;
    /**
     * Kept as a String, so any leading zeros or letters in the number are preserved.
     */
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
