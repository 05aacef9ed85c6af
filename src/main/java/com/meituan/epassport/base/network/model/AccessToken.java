/*
 * Holds one token pair and two lifetimes; Gson fills it through the no-argument constructor, and
 * code that builds one by hand uses the four-argument constructor.
 */
package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Access and refresh tokens with their lifetimes in seconds (made absolute by TokenMapper).
 */
@Keep
public class AccessToken implements Serializable {
    /**
     * Null when the server omits it; TokenFetcher stores an AccessToken only when the refresh
     * payload holds one.
     */
    private String accessToken;
    private String refreshToken;
    /**
     * Int field, so a value missing from the JSON leaves it at 0.
     */
    private int expireIn;
    /**
     * Same unit as expireIn, but for the refresh token; also 0 when absent.
     */
    private int refreshIn;

    public AccessToken() {
    }

    public AccessToken(String accessToken, String refreshToken, int expireIn, int refreshIn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expireIn = expireIn;
        this.refreshIn = refreshIn;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getExpireIn() {
        return expireIn;
    }

    public void setExpireIn(int expireIn) {
        this.expireIn = expireIn;
    }

    public int getRefreshIn() {
        return refreshIn;
    }

    public void setRefreshIn(int refreshIn) {
        this.refreshIn = refreshIn;
    }
}
