/*
 * Serializable holder of one name; @Keep keeps it from being stripped or renamed when the app is
 * shrunk.
 */
package com.meituan.epassport.manage.customer.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The legal person of the customer.
 */
@Keep
public class LegalPersonInfo implements Serializable {
    /**
     * null until it is set.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
