/*
 * Carries the server's request for another check: a request code, a verify type and whether this
 * is a second check; Gson fills it and nothing here validates it.
 */
package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Extra verification the server asks for before it answers.
 */
@Keep
public class NeedVerify implements Serializable {
    /**
     * Both strings are null when absent, and secondVerify is then false.
     */
    private String verifyRequestCode;
    private String verifyType;
    private boolean secondVerify;

    public String getVerifyRequestCode() {
        return verifyRequestCode;
    }

    public void setVerifyRequestCode(String verifyRequestCode) {
        this.verifyRequestCode = verifyRequestCode;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public boolean isSecondVerify() {
        return secondVerify;
    }

    public void setSecondVerify(boolean secondVerify) {
        this.secondVerify = secondVerify;
    }
}
