/*
 * Payload of the refresh endpoint; its one field is the new AccessToken, null when the server
 * sends none, which TokenFetcher checks before storing.
 */
package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Result of a token refresh.
 */
@Keep
public class RefreshToken implements Serializable {
    private AccessToken token;

    public AccessToken getToken() {
        return token;
    }

    public void setToken(AccessToken token) {
        this.token = token;
    }
}
