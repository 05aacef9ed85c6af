/*
 * Shared result type of sign-in and sign-up, and the base of MobileSwitchResponse; Gson fills the
 * account, the token and the change flags, and any of them may be null.
 */
package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

/**
 * Result of a sign-in: the account, its tokens and the changes asked of it.
 */
@Keep
public class TokenBaseModel extends DataBaseModel {
    private AccountInfo bizAcct;
    private AccessToken accessToken;
    /**
     * Null means no change flags were sent, so read the flags only after a null check.
     */
    private NeedChangeModel needChange;

    public AccountInfo getBizAcct() {
        return bizAcct;
    }

    public void setBizAcct(AccountInfo bizAcct) {
        this.bizAcct = bizAcct;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public NeedChangeModel getNeedChange() {
        return needChange;
    }

    public void setNeedChange(NeedChangeModel needChange) {
        this.needChange = needChange;
    }
}
