/*
 * Six boolean flags the server sets in a sign-in result (TokenBaseModel.needChange); any flag
 * absent from the JSON reads as false, so an empty object asks for nothing.
 */
package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Which account details the server asks the user to change before going on.
 */
@Keep
public class NeedChangeModel implements Serializable {
    /**
     * The flags are independent: several can be true at once, and nothing here sets an order among
     * them.
     */
    private boolean needChangePassword;
    private boolean needChangeLogin;
    private boolean needChangeName;
    private boolean needChangeContact;
    private boolean needBindMobile;
    private boolean needChangeRepetition;

    /**
     * Getters use the is-prefix convention, which Gson ignores, since Gson reads and writes the
     * fields directly.
     */
    public boolean isNeedChangePassword() {
        return needChangePassword;
    }

    public void setNeedChangePassword(boolean needChangePassword) {
        this.needChangePassword = needChangePassword;
    }

    public boolean isNeedChangeLogin() {
        return needChangeLogin;
    }

    public void setNeedChangeLogin(boolean needChangeLogin) {
        this.needChangeLogin = needChangeLogin;
    }

    public boolean isNeedChangeName() {
        return needChangeName;
    }

    public void setNeedChangeName(boolean needChangeName) {
        this.needChangeName = needChangeName;
    }

    public boolean isNeedChangeContact() {
        return needChangeContact;
    }

    public void setNeedChangeContact(boolean needChangeContact) {
        this.needChangeContact = needChangeContact;
    }

    public boolean isNeedBindMobile() {
        return needBindMobile;
    }

    public void setNeedBindMobile(boolean needBindMobile) {
        this.needBindMobile = needBindMobile;
    }

    public boolean isNeedChangeRepetition() {
        return needChangeRepetition;
    }

    public void setNeedChangeRepetition(boolean needChangeRepetition) {
        this.needChangeRepetition = needChangeRepetition;
    }
}
