/*
 * Pairs a user token with its client id, which UploadClient sends as the token and client-id
 * headers.
 */
package com.dianping.edmobile.base.imageupload;

public class UserToken {
    String userToken;
    String clientId;

    public UserToken(String userToken, String clientId) {
        this.userToken = userToken;
        this.clientId = clientId;
    }
}
